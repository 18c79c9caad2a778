/*
 * Wraps the app's JSON REST backend: each public method builds a request with the inherited GET,
 * POST, PUT or DELETE builders, attaches a response listener and dispatches it on the shared
 * requestQueue, then reports back through one of the nested callback interfaces. Every builder
 * passes through onCreateRequestBuilder, which sets platform, API-key and currency headers from
 * the current AuthUser session and account profile, so a session must exist before authenticated
 * calls are made. Sign-up, login and session reload all feed the response to
 * handleSessionResponse, which installs the returned session and profile as the current user.
 * Resource loads, creates and updates read the "resource" array (and "meta") from the output of
 * transformJsonResponse.
 */
package com.melvonix.android.vidi.data.api

import android.content.Context
import android.util.Log

import com.android.volley.Request
import com.android.volley.Response
import com.melvonix.android.framework.authenticate.AuthSession
import com.melvonix.android.framework.authenticate.AuthUser
import com.melvonix.android.framework.authenticate.identity.IdentityType
import com.melvonix.android.framework.extensions.optNullableString
import com.melvonix.android.framework.harbour.HarbourRestClient
import com.melvonix.android.framework.harbour.identity.HarbourIdentity
import com.melvonix.android.framework.harbour.identity.HarbourProfile
import com.melvonix.android.framework.volley.DownloadRequest
import com.melvonix.android.framework.volley.JsonRequestError
import com.melvonix.android.framework.volley.JsonRestClient
import com.melvonix.android.framework.volley.MultipartFormData
import com.melvonix.android.framework.volley.RequestBuilder
import com.melvonix.android.framework.volley.RequestError
import com.melvonix.android.vidi.BuildConfig
import com.melvonix.android.vidi.data.controller.CurrencyDataController
import com.melvonix.android.vidi.data.controller.VidiAccountController
import com.melvonix.android.vidi.data.extension.fallbackLocaleCurrencyCode
import com.melvonix.android.vidi.data.extension.totalPrice
import com.melvonix.android.vidi.data.model.OrderItem
import com.melvonix.android.vidi.data.model.RemoteFile
import com.melvonix.android.vidi.data.model.UserProfile

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Meant to be reached through shared(), so every caller uses one instance and one request queue;
 * the base URL is chosen per build type.
 */
class VidiRestClient(context: Context) : JsonRestClient(context) {
    /**
     * On error, resourceArray and metadata are null and fromCache is false; on success, either may
     * still be null if the transformed response lacks "resource" or "meta".
     */
    interface LoadResourceArrayListener {
        fun onComplete(resourceArray: JSONArray? = null, metadata: JSONObject? = null, fromCache: Boolean = false, error: VidiError? = null)
    }

    interface LoadListListener<T> {
        fun onComplete(list: List<T>, nextOffset: Int, totalCount: Int, fromCache: Boolean = false, error: VidiError?)
    }

    interface LoadResponseObjectListener<T> {
        fun onComplete(responseObject: T?, fromCache: Boolean = false, error: VidiError?)
    }

    interface CreateRequestListener<T> {
        fun onComplete(result: T?, error: VidiError?)
    }

    interface SimpleRequestListener {
        fun onComplete(error: VidiError?)
    }

    interface UploadListener {
        fun onComplete(urlString: String?, error: VidiError?)
    }

    interface DownloadListener {
        fun onComplete(file: File?, error: VidiError?)
    }

    companion object {
        /**
         * Starts from the staging default, so any build type other than "release", including
         * unrecognised ones, uses the staging server.
         */
        val BASE_URL: String
            get() {
                var baseUrl = "https://api-staging.backend.example/api/v2"
                when (BuildConfig.BUILD_TYPE) {
                    "release" -> baseUrl = "https://api.backend.example/api/v2"
                    "staging" -> baseUrl = "https://api-staging.backend.example/api/v2"
                    "debug" -> baseUrl = "https://api-staging.backend.example/api/v2"
                }
                return baseUrl
            }

        private var singleton: VidiRestClient? = null
        /**
         * Creates the instance on the first call only; later calls return that instance and ignore
         * the context they pass.
         */
        fun shared(context: Context): VidiRestClient {
            if (singleton == null) {
                singleton = VidiRestClient(context)
            }

            return singleton!!
        }
    }

    override fun getBaseUrl(): String {
        return BASE_URL
    }

    /**
     * Runs for each request builder, so the headers reflect the session and currency state at the
     * moment the request is made.
     */
    override fun onCreateRequestBuilder(builder: RequestBuilder) {
        super.onCreateRequestBuilder(builder)
        putHeader("X-Platform", "Android")

        //check if user authenticated
        if (AuthUser.current().session != null) {
            putHeader("X-Api-Key", AuthUser.current().session.token)
        } else {
            // Without a session the key header is removed, so a token from an earlier session is
            // not sent after the user has signed out.
            removeHeader("X-Api-Key")
        }
        
        //check that currency code exists
        val currencyCode = VidiAccountController.userProfile?.currencyCode ?: CurrencyDataController.fallbackLocaleCurrencyCode
        currencyCode?.let { putHeader("X-Currency-Code", it) }
    }

    /**
     * Expects "user" and "session" objects in the response; getJSONObject and getString throw
     * JSONException when either is absent. It reuses the existing profile UUID, or makes a random
     * one when there is no profile, fills the profile from the "user" JSON, and then makes the
     * session current.
     */
    private fun handleSessionResponse(responseJson: JSONObject) : AuthSession {
        val profile = HarbourProfile(VidiAccountController.userProfile?.uuid ?: UUID.randomUUID())
        profile.updateWithJson(responseJson.getJSONObject("user"))
        val sessionJson = responseJson.getJSONObject("session")
        // The lower-cased profile UUID and the server's session "id" build the session;
        // deleteSession later puts session.token into its path.
        val session = AuthSession(profile.uuid.toString().toLowerCase(), sessionJson.getString("id"))
        // Called before the two AuthUser.current() calls below, which then act on whatever user
        // this call installs.
        AuthUser.becomeUser(session)
        AuthUser.current().associateWith(profile)
        // If the profile has no email detail, or it is not a String, the current identities are
        // left as they were.
        val email = profile.getDetail("email") as? String
        if (email != null) {
            AuthUser.current().identities = listOf(HarbourIdentity(IdentityType.USERPASS, email))
        }
        return session
    }

    /**
     * Sends the identity's identifier and challenge as email and password; on success the new
     * session is already current when the listener receives it.
     */
    fun signUpWithIdentity(
        identity: HarbourIdentity,
        user: AuthUser<*>,
        listener: HarbourRestClient.ObjectRequestListener<AuthSession>
    ) {

        val userJson = JSONObject()
            .put("email", identity.identifier)
            .put("password", identity.challenge)

        // The safe cast gives null for any profile that is not a UserProfile, and then the name
        // keys are simply omitted from the body.
        user.profile.let { userProfile ->
            (userProfile as? UserProfile).let {
                it?.firstName?.let { firstName -> userJson.put("first_name", firstName) }
            }
        }

        user.profile.let { userProfile ->
            (userProfile as? UserProfile).let {
                it?.lastName?.let { lastName -> userJson.put("last_name", lastName) }
            }
        }

        // The body is nested as {"user": {...}}; errors are wrapped in JsonRequestError because
        // the listener type comes from HarbourRestClient rather than this class.
        POST(context, "users")
            .setBody(JSONObject().put("user", userJson))
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                    // Any JSONException from handleSessionResponse propagates out of onSuccess,
                    // and the listener is reached only after the session has been installed.
                    val session = handleSessionResponse(result)
                    listener.onComplete(session, null)
                }

                override fun onError(error: RequestError) {
                    listener.onComplete(null, JsonRequestError(error))
                }
            })
            .dispatchIn(requestQueue)

    }

    /**
     * Same flow as sign-up, but against "sessions" with the credentials nested as {"data":
     * {"auth": {...}}}.
     */
    fun loginWithIdentity(
        identity: HarbourIdentity,
        listener: HarbourRestClient.ObjectRequestListener<AuthSession>
    ) {
        val auth = JSONObject()
            .put("email", identity.identifier)
            .put("password", identity.challenge)

        POST(context, "sessions")
            .setBody(JSONObject().put("data", JSONObject().put("auth", auth)))
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                    val session = handleSessionResponse(result)
                    listener.onComplete(session, null)
                }

                override fun onError(error: RequestError) {
                    listener.onComplete(null, JsonRequestError(error))
                }
            })
            .dispatchIn(requestQueue)

    }

    /**
     * The email goes into the path exactly as given; on success the response body is ignored.
     */
    fun resetPassword(email: String, listener: SimpleRequestListener) {
        POST(context, "users/$email/password_reset")
                .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                    override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                        listener.onComplete(null)
                    }

                    override fun onError(error: RequestError) {
                        listener.onComplete(VidiError(context, error))
                    }
                })
                .dispatchIn(requestQueue)
    }

    /**
     * Sends only the new password, nested under "user", to the path built from the profile's
     * touristlyId.
     */
    fun changePassword(userProfile: UserProfile, newPassword: String, listener: SimpleRequestListener) {
        val passwordJson = JSONObject()
                .put("user", JSONObject().put("password", newPassword))
        PUT(context, "users/${userProfile.touristlyId}")
                .setBody(passwordJson)
                .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                    override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                        listener.onComplete(null)
                    }

                    override fun onError(error: RequestError) {
                        listener.onComplete(VidiError(context, error))
                    }
                })
                .dispatchIn(requestQueue)
    }

    /**
     * On success the returned user and session replace the current AuthUser through
     * handleSessionResponse; the listener is told only that no error occurred.
     */
    fun loadCurrentSession(sessionToken: String, listener: SimpleRequestListener) {
        GET(context, "sessions/$sessionToken")
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                    handleSessionResponse(result)
                    listener.onComplete(null)
                }

                override fun onError(error: RequestError) {
                    listener.onComplete(VidiError(context, error))
                }
            })
            .dispatchIn(requestQueue)

    }

    /**
     * Only the server call is made here; nothing in this method changes AuthUser locally.
     */
    fun deleteSession(session: AuthSession, listener: SimpleRequestListener) {
        DELETE(context, "sessions/${session.token}")
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                    listener.onComplete(null)
                }

                override fun onError(error: RequestError) {
                    listener.onComplete(VidiError(context, error))
                }
            })
            .dispatchIn(requestQueue)
    }

    /**
     * Takes the same parameters and defaults as loadVidiResource and forwards them unchanged.
     */
    fun loadResource(path: String, cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK, filters: List<String> = emptyList(), related: List<String> = emptyList(), order: List<String> = emptyList(), offset: Int = 0, limit: Int = 1000, listener: LoadResourceArrayListener) {

        loadVidiResource(path, cachePolicy, filters, related, order, offset, limit, listener)
    }

    /**
     * Builds a cached GET with filter and paging query parameters, then hands the listener the
     * transformed "resource" array and "meta" object together with the fromCache flag from the
     * builder.
     */
    fun loadVidiResource(path: String, cachePolicy: RequestBuilder.CachePolicy = RequestBuilder.CachePolicy.CACHE_THEN_NETWORK, filters: List<String> = emptyList(), related: List<String> = emptyList(), order: List<String> = emptyList(), offset: Int = 0, limit: Int = 1000, listener: LoadResourceArrayListener) {

        val builder = GET(context, path)
                .setCachePolicy(cachePolicy)

        if (filters.isNotEmpty()) {
            // each filter is a "key=value" pair
            filters.forEach { filterString ->
                val split = filterString.split("=")
                builder.putUrlParameter(split[0], split[1])
            }
        }
        // Paging parameters are sent only when the limit differs from the default 1000 or the
        // offset from 0.
        if (limit != 1000 || offset != 0) {
            // Example: offset 20 with the default limit sends page[offset]=20 and
            // page[limit]=1000, since both are always sent together.
            builder.putUrlParameter("page[offset]", offset.toString())
            builder.putUrlParameter("page[limit]", limit.toString())
        }

        builder.setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
            override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                // The request path is passed along with the raw response; the resource array and
                // metadata are read with opt calls, so missing keys give null rather than
                // throwing.
                val remapped = transformJsonResponse(result, path)
                val jsonArray = remapped.optJSONArray("resource")
                val metadata = remapped.optJSONObject("meta")

                listener.onComplete(jsonArray, metadata, fromCache, null)
            }

            override fun onError(error: RequestError) {
                listener.onComplete(null, null, false, VidiError(context, error))
            }
        }).dispatchIn(requestQueue)
    }

    /**
     * This overload reports only success or failure; the response body is not read.
     */
    fun createResource(path: String, entityJson: JSONObject, listener: SimpleRequestListener) {
        POST(context, path)
            .setBody(entityJson)
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                    listener.onComplete(null)
                }

                override fun onError(error: RequestError) {
                    listener.onComplete(VidiError(context, error))
                }
            })
            .dispatchIn(requestQueue)
    }

    /**
     * This overload gives the caller the first object of the transformed "resource" array. If that
     * array or element is missing, a RequestError is reported instead, and network errors pass
     * through without being wrapped in VidiError.
     */
    fun createResource(path: String, entityJson: JSONObject, listener: RequestBuilder.OnResponseListener<JSONObject>) {
        POST(context, path)
            .setBody(entityJson)
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                    val remapped = transformJsonResponse(result, path)
                    val jsonArray = remapped.optJSONArray("resource")

                    val element = jsonArray?.optJSONObject(0)
                    if (element != null) {
                        listener.onSuccess(element, fromCache)
                    } else {
                        listener.onError(RequestError("Unable to transform results from JSON API Format"))
                    }
                }

                override fun onError(error: RequestError) {
                    listener.onError(error)
                }
            })
            .dispatchIn(requestQueue)
    }

    /**
     * PUT counterpart of the simple createResource: only success or failure is reported.
     */
    fun updateResource(path: String, entityJson: JSONObject, listener: SimpleRequestListener) {
        PUT(context, path)
            .setBody(entityJson)
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                    listener.onComplete(null)
                }

                override fun onError(error: RequestError) {
                    listener.onComplete(VidiError(context, error))
                }
            })
            .dispatchIn(requestQueue)
    }

    /**
     * PUT counterpart of the element-returning createResource, with the same first-element rule
     * and the same error for an empty or missing array.
     */
    fun updateResource(path: String, entityJson: JSONObject, listener: RequestBuilder.OnResponseListener<JSONObject>) {
        PUT(context, path)
            .setBody(entityJson)
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                    val remapped = transformJsonResponse(result, path)
                    val jsonArray = remapped.optJSONArray("resource")

                    val element = jsonArray?.optJSONObject(0)
                    if (element != null) {
                        listener.onSuccess(element, fromCache)
                    } else {
                        listener.onError(RequestError("Unable to transform results from JSON API Format"))
                    }
                }

                override fun onError(error: RequestError) {
                    listener.onError(error)
                }
            })
            .dispatchIn(requestQueue)
    }

    /**
     * A JSONException from building the body is thrown to the caller before any request is
     * dispatched.
     */
    @Throws(JSONException::class)
    fun updateProfilePicture(path: String, base64String: String, listener: SimpleRequestListener) {
        val builder = PUT(context, path)
        // The caller passes bare base64 data; the JPEG data-URI prefix is added here, giving
        // "data:image/jpeg;base64,<data>".
        val body = JSONObject().put("user", JSONObject().put("profile_pic_base", "data:image/jpeg;base64," + base64String))

        builder.setBody(body).setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
            override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                listener.onComplete(null)
            }

            override fun onError(error: RequestError) {
                listener.onComplete(VidiError(context, error))
            }
        }).dispatchIn(requestQueue)
    }

    /**
     * Reads the whole file into memory and uploads it as a multipart part named "file", using the
     * file's own name and the RemoteFile mime type. On success the listener gets the "url" from
     * the response; an IOException while reading reports "File failed to upload" without sending a
     * request.
     */
    fun saveRemoteFile(className: String, remoteFile: RemoteFile, listener: UploadListener) {
        try {
            val inputStream = FileInputStream(remoteFile.file)
            val byteArray = ByteArray(inputStream.available())
            inputStream.read(byteArray)
            inputStream.close()

            val multipartFormData = MultipartFormData()
            multipartFormData.appendPartWithData(byteArray, "file", remoteFile.file!!.name, remoteFile.mimeType)
            // Example: className "photos" and uuid U give the endpoint "files/photos/U?uuid=U", so
            // the uuid appears both in the path and in the query.
            val path = className + "/" + remoteFile.uuid
            POST(context, "files/$path?uuid=${remoteFile.uuid}")
                .setMultipartFormData(multipartFormData)
                .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                    override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                        try {
                            // A response without a string "url" is reported with the same
                            // upload-failure message as a read error.
                            val urlString = result.getString("url")
                            listener.onComplete(urlString, null)
                        } catch (jsonException: JSONException) {
                            jsonException.printStackTrace()
                            listener.onComplete(null, VidiError(context, RequestError("File failed to upload")))
                        }
                    }

                    override fun onError(error: RequestError) {
                        listener.onComplete(null, VidiError(context, error))
                    }
                })
                    .dispatchIn(requestQueue)
        } catch (e: IOException) {
            listener.onComplete(null, VidiError(context, RequestError("File failed to upload")))
        }

    }

    /**
     * Built as a raw Volley DownloadRequest and added straight to the queue, so it is not made
     * through a RequestBuilder like the other calls. The received bytes are written to the
     * external cache directory.
     */
    fun downloadFile(url: String, listener: DownloadListener) {
        val downloadRequest = DownloadRequest(Request.Method.GET,
                url,
                Response.Listener {
                    val dir = context.externalCacheDir
                    // The file name is the last "/" segment of the URL, for example "a/b/clip.mp4"
                    // saves to "<externalCacheDir>/clip.mp4"; the same name overwrites an earlier
                    // download.
                    val saveFilePath = dir.path + "/" + url.split("/").last()

                    val file = File(saveFilePath)
                    try {
                        // With null bytes nothing is written, but the listener still receives the
                        // File object.
                        if (it != null) {
                            // createNewFile returns false when the file already exists, and the
                            // stream below then overwrites its contents.
                            file.createNewFile()
                            val fos = FileOutputStream(file)
                            fos.write(it)
                            fos.close()
                        }

                        listener.onComplete(file, null)
                    } catch (e: IOException) {
                        Log.e("downloadFile", e.toString())
                        e.message?.let { errorMessage -> listener.onComplete(null, VidiError(context, RequestError(errorMessage))) }
                    }
                },
                Response.ErrorListener {
                    Log.e("downloadFile", it.toString())

                    // Volley errors are wrapped in RequestError and then VidiError, so all
                    // download failures reach the listener in the same form.
                    listener.onComplete(null, VidiError(context, RequestError(it)))
                })

        requestQueue.add(downloadRequest)
    }

    /**
     * Posts a payment for the order's total, with a fixed channel, return URL, shopper locale and
     * country code, and hands back the "checkout_token" from the first transformed resource
     * element, which can be null.
     */
    fun preparePaymentSession(orderItem: OrderItem, token: String, listener: CreateRequestListener<String>) {
        val price = orderItem.order?.totalPrice
        // A missing order id is sent as 0. org.json's put with a null value removes the key, so
        // with no total price the amount object lacks currency and value.
        val json = JSONObject().put("payment", JSONObject()
                .put("order_id", orderItem.orderId?.toInt() ?: 0)
                .put("amount", JSONObject()
                        .put("currency", price?.currencyIsoCode?.toUpperCase())
                        .put("value", price?.inSubunit))
                .put("token", token)
                .put("channel", "Android")
                .put("return_url", "vidi://checkout")
                .put("shopper_locale", "en_MY")
                .put("country_code", "MY"))

        POST(context, "payments")
            .setBody(json)
            .setResponseListener(object : RequestBuilder.OnResponseListener<JSONObject> {
                override fun onSuccess(result: JSONObject, fromCache: Boolean) {
                    // Uses "payments" as the path for the transform, matching the endpoint posted
                    // to.
                    val remapped = transformJsonResponse(result, "payments")
                    val jsonArray = remapped.optJSONArray("resource")

                    val element = jsonArray?.optJSONObject(0)
                    if (element != null) {
                        listener.onComplete(element.optNullableString("checkout_token"), null)
                    } else {
                        // A response that yields no first resource element is reported as an error
                        // rather than as a null token.
                        listener.onComplete(null, VidiError(context, RequestError("Unable to transform results from JSON API Format")))
                    }
                }

                override fun onError(error: RequestError) {
                    listener.onComplete(null, VidiError(context, error))
                }
            })
            .dispatchIn(requestQueue)
    }
}
