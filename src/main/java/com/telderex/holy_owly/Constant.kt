/*
 * Shared constants used to point the React Native dev server host at Metro.
 */
package com.telderex.holy_owly

class Constant {
    companion object {
        // Develop Screen
        const val REACT_DEBUG_HTTP_HOST_PREFERENCES_KEY = "debug_http_host"

        const val METRO_DEV_IP = "192.168.1.30"
        const val METRO_DEV_PORT = "8081"
    }
}
