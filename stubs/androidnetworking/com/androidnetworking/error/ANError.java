/* Stand-in for the networking library's request error (no registry here serves the library). */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String detail) {
        super(detail);
    }

    public String getErrorDetail() {
        return getMessage();
    }
}
