/*
 * Loads translated UI strings when the view model is created and runs login, reporting every
 * outcome through LiveData. requestLanguage fetches a language index, then fetches each listed
 * language file, flattens it into per-locale Restring entries, and publishes the list of available
 * languages. login sends credentials on the io context and maps the response variant to a
 * LoginState. signInAuto publishes a success built from an already known response. Both coroutines
 * share one exception handler, and language failures also go to the login state, so its observers
 * can see Fail before any login is attempted.
 */
package com.mivovel.counter.supervisor.presentation.ui.auth

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.mivovel.counter.supervisor.data.model.LanguageDisplay
import com.mivovel.counter.supervisor.data.model.LanguageResponse
import com.mivovel.counter.supervisor.data.model.LanguageWrapper
import com.mivovel.counter.supervisor.data.model.LoginResponse
import com.mivovel.counter.supervisor.data.remote.ApiEmptyResponse
import com.mivovel.counter.supervisor.data.remote.ApiErrorResponse
import com.mivovel.counter.supervisor.data.remote.ApiSuccessResponse
import com.mivovel.counter.supervisor.data.repository.AuthRepository
import com.mivovel.counter.supervisor.data.request.LoginRequest
import com.mivovel.counter.supervisor.testing.OpenForTesting
import com.mivovel.counter.supervisor.util.CoroutineContextProvider

import dev.b3nedikt.restring.Restring

import java.lang.reflect.Type
import java.net.UnknownHostException
import java.util.Locale

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody.Companion.toResponseBody

import retrofit2.Response

import timber.log.Timber

@OpenForTesting
class AuthViewModel(
    application: Application,
    private val contextProvider: CoroutineContextProvider,
    private val repository: AuthRepository
) :
    AndroidViewModel(application) {

    /**
     * Written by both language loading and login, so a value here does not always come from a
     * login attempt.
     */
    private val _observableLogin = MutableLiveData<LoginState>()
    private val _observableLoginFail = MutableLiveData<String>()
    private val _observableLanguage = MutableLiveData<LanguageWrapper>()

    val observableLoginFail: LiveData<String>
        get() = _observableLoginFail

    val observableLogin: LiveData<LoginState>
        get() = _observableLogin

    val observableLanguage: LiveData<LanguageWrapper>
        get() = _observableLanguage

    /**
     * Catches any exception that neither coroutine handles itself, such as a failed cast while
     * flattening strings. It logs the exception and marks login as failed.
     */
    private val handler = CoroutineExceptionHandler { _, throwable ->
        Timber.e(throwable)
        _observableLogin.value = LoginState.Fail
    }

    /**
     * Language loading starts as soon as the view model is constructed, before any UI calls login.
     */
    init {
        requestLanguage()
    }

    private fun requestLanguage() {

        viewModelScope.launch(handler) {
            // Only UnknownHostException is caught here; other exceptions reach the handler. The
            // catch turns a missing network into a 404 response, so the isSuccessful check below
            // takes the else branch and publishes an empty language list.
            val response = try {
                withContext(contextProvider.io) {
                    repository.requestFormUrl("http://docs.example/lang/UAT/cs/supervisor/cs_supervisor_language.json")
                }
            } catch (e: UnknownHostException) {
                _observableLogin.value = LoginState.Fail
                Response.error<String>(
                    404, "".toResponseBody()
                )
            }

            if (response.isSuccessful) {
                try {
                    val gson = Gson()
                    val languageDisplay = gson.fromJson(response.body(), LanguageDisplay::class.java)
                    val lang = languageDisplay?.lang?.map { language ->
                        LanguageResponse(
                            language.languageCode,
                            language.languageName
                        )
                    }
                    // Language files are fetched one after another, each finishing before the next
                    // request starts.
                    languageDisplay?.lang?.forEach { path ->
                        val response = withContext(Dispatchers.IO) {
                            repository.requestFormUrl(path.link)
                        }
                        // A raw Map type makes Gson return nested JSON objects as maps, which the
                        // loop below reads section by section.
                        val mapType: Type = Map::class.java

                        // A file that fails to load (no body) gives that language no strings.
                        val data = gson.fromJson<Map<String, Any>>(response.body(), mapType) ?: emptyMap()

                        // Flatten each section into "<section>_<key>" entries, skipping the version marker
                        val map = HashMap<String, String>().also { map ->
                            data.keys.forEach { mapKey ->
                                if (mapKey != "version_name") {
                                    // Each section other than version_name must be an object with
                                    // string values. For example, {"login":{"title":"Sign in"}}
                                    // gives the key "login_title" with the value "Sign in". A null
                                    // section is skipped.
                                    @Suppress("UNCHECKED_CAST")
                                    (data[mapKey] as Map<String, String>?)?.forEach {
                                        map["${mapKey}_${it.key}"] = it.value
                                    }
                                }
                            }
                        }

                        // Strings are registered under a Locale built from the entry's
                        // languageCode.
                        Restring.putStrings(Locale(path.languageCode), map)
                    }
                    // Published only after every language file has been processed.
                    _observableLanguage.value = LanguageWrapper(lang ?: listOf())
                } catch (e: JsonSyntaxException) {
                    Timber.e(e)
                    _observableLanguage.value = LanguageWrapper(listOf())
                    // A syntax error in any file ends the loop. Strings already registered for
                    // earlier languages stay registered.
                    _observableLogin.value = LoginState.JsonSyntaxError(e.message ?: "JsonSyntaxException")
                }
            } else {
                _observableLanguage.value = LanguageWrapper(listOf())
                _observableLogin.value = LoginState.Fail
            }
        }
    }

    fun login(
        request: LoginRequest
    ) {
        viewModelScope.launch(handler) {
            val loginResponse = withContext(contextProvider.io) {
                repository.requestLogin(request)
            }
            when (loginResponse) {
                is ApiSuccessResponse -> {
                    val successLoginResponse = loginResponse.body
                    // A success response with an empty token counts as rejected credentials.
                    // incorrectField is set before Fail, so its observers are notified first.
                    if (successLoginResponse.token.isNotEmpty()) {
                        _observableLogin.value =
                            LoginState.Success(successLoginResponse, request)
                    } else {
                        _observableLoginFail.value = successLoginResponse.incorrectField
                        _observableLogin.value = LoginState.Fail
                    }
                }
                is ApiErrorResponse -> {
                    _observableLogin.value = LoginState.Fail
                }
                is ApiEmptyResponse -> {
                    _observableLogin.value = LoginState.Fail
                }
            }
        }
    }

    /**
     * Uses postValue, so it can be called off the main thread. A null response does nothing, and
     * the request is only logged, never passed into the Success state.
     */
    fun signInAuto(response: LoginResponse?, request: LoginRequest?) {
        Timber.d("LoginResponse: $response")
        Timber.d("LoginRequest: $request")
        response?.let { res ->
            _observableLogin.postValue(LoginState.Success(res, null))
        }
    }

}
