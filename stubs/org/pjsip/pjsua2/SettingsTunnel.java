/*
 * Stand-in for the app's SIP library (pjsua2) and the SIP server it registers with, neither of
 * which can be had here. It keeps the caller ID it is given and answers a registration itself:
 * accepted when the username, password and opcode are all non-empty, refused otherwise.
 */
package org.pjsip.pjsua2;

public class SettingsTunnel {
    /** The caller ID last handed in. */
    public static String callerId;
    /** The username of the account last accepted, or null after a refusal. */
    public static String registeredUser;

    public static void setCallerId(String id) {
        callerId = id;
    }

    public static boolean register(String username, String password, String opcode) {
        boolean accepted = !username.isEmpty() && !password.isEmpty() && !opcode.isEmpty();
        registeredUser = accepted ? username : null;
        return accepted;
    }
}
