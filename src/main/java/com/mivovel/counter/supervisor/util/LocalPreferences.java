package com.mivovel.counter.supervisor.util;

import android.content.Context;

import com.mivovel.counter.supervisor.data.model.LanguageWrapper;
import com.mivovel.counter.supervisor.data.model.LoginResponse;
import com.mivovel.counter.supervisor.data.request.LoginRequest;
import com.orhanobut.hawk.Hawk;

/**
 * The app's stored settings and sign-in, kept in Hawk (initialised in AppSupervisor), so an
 * instance needs no context of its own and may be built before one exists.
 */
public class LocalPreferences {
    private static final String LANGUAGE_CODE = "language_code";
    private static final String PRINTER_NAME = "printer_name";
    private static final String PRINTER_CONNECTED = "printer_connected";
    private static final String LOGIN = "login";
    private static final String LOGIN_REQUEST = "login_request";
    private static final String CACHE_LANGUAGE_WRAPPER = "cache_language_wrapper";

    public LocalPreferences(Context context) {
    }

    public String getLanguageCode() {
        return Hawk.get(LANGUAGE_CODE, "en");
    }

    public void setLanguageCode(String languageCode) {
        Hawk.put(LANGUAGE_CODE, languageCode);
    }

    public String getPrinterName() {
        return Hawk.get(PRINTER_NAME, "");
    }

    public void setPrinterName(String printerName) {
        Hawk.put(PRINTER_NAME, printerName);
    }

    public boolean getPrinterConnected() {
        return Hawk.get(PRINTER_CONNECTED, false);
    }

    public void setPrinterConnected(boolean printerConnected) {
        Hawk.put(PRINTER_CONNECTED, printerConnected);
    }

    public LoginResponse getLogin() {
        return Hawk.get(LOGIN);
    }

    public void setLogin(LoginResponse login) {
        Hawk.put(LOGIN, login);
    }

    public LoginRequest getLoginRequest() {
        return Hawk.get(LOGIN_REQUEST);
    }

    public void setLoginRequest(LoginRequest loginRequest) {
        Hawk.put(LOGIN_REQUEST, loginRequest);
    }

    /** The board token is the one the user signed in with, kept inside the login request. */
    public String getBoardToken() {
        LoginRequest request = getLoginRequest();
        return request == null ? null : request.getBoard_token();
    }

    public LanguageWrapper getCacheLanguageWrapper() {
        return Hawk.get(CACHE_LANGUAGE_WRAPPER, new LanguageWrapper());
    }

    public void setCacheLanguageWrapper(LanguageWrapper languageWrapper) {
        Hawk.put(CACHE_LANGUAGE_WRAPPER, languageWrapper);
    }

    /** Everything stored: the sign-in, the language and the printer settings. */
    public void clearAllCacheAndFile() {
        Hawk.deleteAll();
    }

    /** The token only: the stored login request can sign in again. */
    public void clearAuthCache() {
        Hawk.delete(LOGIN);
    }
}
