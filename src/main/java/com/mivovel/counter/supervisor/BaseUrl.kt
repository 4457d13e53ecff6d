package com.mivovel.counter.supervisor

object BaseUrl {
    const val DOC = "http://doc-uat.supervisor.example/lang/UAT/cs/supervisor/cs_supervisor_language.json"
    /**
     * DOMAIN_NAME and WSS_DOMAIN_NAME share one host; keep them in step.
     */
    const val DOMAIN_NAME = "https://api2.supervisor.example/"
    const val WSS_DOMAIN_NAME = "wss://api2.supervisor.example/"
}
