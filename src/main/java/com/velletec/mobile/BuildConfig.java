package com.velletec.mobile;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.velletec.mobile";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 82;
    public static final String VERSION_NAME = "0.1.82";
    public static final boolean PUSH_ENABLED = true;
    // endereço da plataforma web; aqui aponta para esta máquina
    public static final String PLATFORM_URL = "http://localhost:8080/";
}
