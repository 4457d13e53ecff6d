package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.presentation.ui.auth.AuthStatus
import com.mivovel.counter.supervisor.util.LocalPreferences
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

/**
 * The sign-in state, read from the stored login once a second: LOGGED_IN while a login is stored.
 */
class AuthStatusRepository {

    fun observeAuthStatus(): Flowable<AuthStatus> = Flowable.interval(0, 1, TimeUnit.SECONDS)
        .map { if (LocalPreferences(null).login != null) AuthStatus.LOGGED_IN else AuthStatus.LOGGED_OUT }
        .distinctUntilChanged()
}
