/* Stand-in for the networking library's request priority (no registry here serves the library). */
package com.androidnetworking.common;

public enum Priority {
    LOW
}
