package com.veltanor.koa.s2020;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

// AsyncTask<Param, Progress, Result>
//    Param:     java 메소드에 매개변수로 입력되는 것과 같다. 비동기 작업시 필요한 데이터를 매개변수로 사용.
//    Progress:  비동기 작업을 진행하면서 토스트나, 프로그래스바 같은 것을 사용할 경우 사용
//    Result:    비동기 작업이 완료된 후 그 결과값을 받기 위해 사용
public class VersionCheckTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        String Version = null;
        String newVersion = "";
        try {
            // params[0] is the page URL; any read failure returns null.
            URL url = new URL(params[0]);
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            String line = "";
            // readLine strips line breaks, so the whole page is joined into one string.
            while ((line = reader.readLine()) != null) {
                newVersion += line;
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String trimStr;
        String key = "Version - ";
        int lastIndex = newVersion.indexOf(key);
        // 10 is the length of "Version - "; up to 100 following chars are cut at the next "<",
        // e.g. "Version - 1.4.2</p>" gives "1.4.2".
        if (lastIndex != -1) {
            // trim str 구하기
            trimStr = newVersion.substring(lastIndex + 10, Math.min(lastIndex + 10 + 100, newVersion.length()));
            // trim str에서 다음 < 태그 나오는 부분 부터 문자열 자르기
            if (trimStr.indexOf("<") != -1) {
                String Version_Result = trimStr.substring(0, trimStr.indexOf("<"));
                // 버전 값 구하기
                Version = Version_Result.trim();
            }
        }

        // Stays null when the key is not found or no "<" follows it.
        return Version;
    }
}
