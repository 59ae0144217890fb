/*
 * Serves as a process-wide singleton that runs SDK startup and then acts as the shared store of
 * loaded config, bidder classes and mediator instances. A public start launches a coroutine on the
 * main thread and rejects repeat or overlapping runs through initializationState. A run then goes
 * through initializeSDK in a fixed order: session, network registry, consent flow, analytics base
 * parameters, config load, bidder network registration, SDKInitializer. Ad request code reads the
 * resulting state through the provider-interface objects at the bottom. Muting and request-builder
 * changes reach only mediators added through setMediatorClassForMediatorType, and muting takes
 * effect only in the READY state.
 */
package com.melrelix.playwiresdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWTargeting
import com.melrelix.playwiresdk.analytics.RequestKey
import com.melrelix.playwiresdk.analytics.SessionManager
import com.melrelix.playwiresdk.analytics.ramp.RampAnalyticsLogger
import com.melrelix.playwiresdk.analytics.ramp.RampAnalyticsNetworkClient
import com.melrelix.playwiresdk.config.PWAnalyticsSettings
import com.melrelix.playwiresdk.config.PWConfigFileMetadata
import com.melrelix.playwiresdk.config.PWConfigLoader
import com.melrelix.playwiresdk.consent.PWUMPManager
import com.melrelix.playwiresdk.headerbidding.PWAdBidder
import com.melrelix.playwiresdk.headerbidding.PWAdConfigurationProviderInterface
import com.melrelix.playwiresdk.headerbidding.PWAdNetworkRegistrationService
import com.melrelix.playwiresdk.init.AdNetworkRegistry
import com.melrelix.playwiresdk.init.PWInitError
import com.melrelix.playwiresdk.init.SDKInitializer
import com.melrelix.playwiresdk.mediation.PWAdMediator

import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.InitializationState
import unnamed.InitializationStateProviderInterface

object RallavelSDK {

    /**
     * SupervisorJob keeps a failed child coroutine from cancelling the scope, so a later start can
     * still launch here.
     */
    internal val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Read by disablePersonalizedAdsIfNeeded, where None makes every request non-personalized;
     * reset restores GoogleUmp.
     */
    var cmp: PWCMPType = PWCMPType.GoogleUmp

    /**
     * When true, configureTesting adds app_test_ad=true to every request built through
     * configureRequestBuilder.
     */
    var test = false

    val targeting = PWTargeting()

    internal val umpManager = PWUMPManager()
    /**
     * Starts as true and changes only through setMuted; a value set before READY is stored and
     * then applied at the end of a successful start.
     */
    var isMuted = true
        private set

    /**
     * When non-null, initializeConfig uses this loader instead of creating one; a loader created
     * there is not written back here.
     */
    internal var configLoader: PWConfigLoader? = null
    /**
     * Holds one bidder class per server type; registering a second class for the same type
     * replaces the first.
     */
    private var registry = mutableMapOf<PWAdServerType, KClass<out PWAdBidder>>()
    /**
     * Instances only accumulate and are never removed, even by reset; registering the same class
     * twice adds two instances, and each receives every later call.
     */
    private val mediators: MutableList<PWAdMediator> = mutableListOf()

    /**
     * Set only after a config load succeeds, so before that the getters below return null or an
     * empty list.
     */
    var config: PWConfig? = null
        internal set

    /**
     * Moves IDLE to INITIALIZING, then to READY or FAILED; FAILED and IDLE both reach the else
     * branch of start, so a failed start can be retried.
     */
    internal var initializationState = InitializationState.IDLE
        private set

    /**
     * Overwritten at the top of every start call, before the state check, so even rejected calls
     * replace it.
     */
    internal var app : Application? = null

    internal var sessionManager: SessionManager? = null
        private set

    /**
     * Returns to IDLE so start can run again. The registry, mediators, isMuted, test, targeting
     * and isRallavelMobileInitialized keep their values.
     */
    internal fun reset() {
        configLoader = null
        config = null
        sessionManager = null
        cmp = PWCMPType.GoogleUmp
        app = null
        initializationState = InitializationState.IDLE
    }

    /**
     * Stores the value in all cases, but it reaches MobileAds and the mediators only if the SDK is
     * already READY.
     */
    fun setMuted(value: Boolean, context: Context) {
        isMuted = value
        setupMutedState(context)
    }

    /**
     * Copied from SDKInitializer at the very end of initializeSDK, so it stays false whenever any
     * earlier step throws.
     */
    internal var isRallavelMobileInitialized = false
        private set

    @Deprecated("This method silently fails on error. Please migrate to 'start' to properly handle SDK initialization failures.")
    fun initialize(publisherId: String, appId: String, activity: Activity, success : (() -> Unit)?) {
        RallavelSDK.start(publisherId, appId, activity, PWInitCallback { succeeded, _ ->
            if (succeeded) success?.invoke()
        })
    }

    /**
     * The callback receives (true, null) on success and (false, error) for any PWInitError,
     * including InitDone and InitStarted when a run is already finished or in progress.
     */
    fun start(publisherId: String, appId: String, activity: Activity, callback: PWInitCallback) {
        scope.launch(Dispatchers.Main) {
            try {
                RallavelSDK.start(publisherId, appId, activity)
                callback.onComplete(true, null)
            } catch (error: PWInitError) {
                callback.onComplete(false, error)
            }
        }
    }

    /**
     * The state check and state writes run on Main. A second call that arrives while initializeSDK
     * is suspended therefore sees INITIALIZING and is rejected.
     */
    private suspend fun start(publisherId: String, appId: String, activity: Activity) {
        withContext(Dispatchers.Main) {
            app = activity.applicationContext as Application

            when (initializationState) {
                InitializationState.READY -> {
                    // Reported with success = true even though the call then throws InitDone, so
                    // the notifier treats a repeat call as benign.
                    PWNotifier.notifyEvent(
                        name = "SDKInit",
                        success = true,
                        payload = hashMapOf("info" to "SDK already initialized")
                    )
                    throw PWInitError.InitDone()
                }
                InitializationState.INITIALIZING -> {
                    PWNotifier.notifyEvent(
                        name = "SDKInit",
                        success = true,
                        payload = hashMapOf("info" to "Initialization in progress")
                    )
                    throw PWInitError.InitStarted()
                }
                else -> {
                    // Written before the first suspension point, so no second call can slip past
                    // the check while this run is in progress.
                    initializationState = InitializationState.INITIALIZING

                    try {
                        initializeSDK(activity, publisherId, appId)
                        initializationState = InitializationState.READY
                        // Applied once READY, since setupMutedState applies nothing before then.
                        setupMutedState(activity)
                    } catch (e: Exception) {
                        // Marks FAILED so the next start goes through the else branch and runs the
                        // whole sequence again.
                        initializationState = InitializationState.FAILED
                        PWNotifier.notifyEvent(
                            name = "SDKInit",
                            success = false,
                            payload = hashMapOf("info" to "Initialization failed")
                        )
                        // Non-PWInitError exceptions are wrapped in InitFailed, so the public
                        // start's catch receives every failure from this block as a PWInitError.
                        throw if (e is PWInitError) e else PWInitError.InitFailed(e)
                    }
                }
            }
        }
    }

    /**
     * The order matters. The session manager must exist before the analytics user id and request
     * key are taken, the consent flow runs before any config request, and the loaded config feeds
     * both network registration and SDKInitializer.
     */
    private suspend fun initializeSDK(activity: Activity, publisherId: String, appId: String) {
        val appContext = activity.applicationContext

        sessionManager = SessionManager(appContext)

        AdNetworkRegistry().registerAdNetworks(appContext)

        // Reads the app manifest's meta-data, which supplies the PWInit* keys that
        // constructConfigFileMetadata parses.
        val appInfo = activity.packageManager.getApplicationInfo(
            activity.packageName,
            PackageManager.GET_META_DATA
        )
        val metaData = appInfo.metaData

        runCmp(activity)

        // Analytics base parameters are set up before the config is requested.
        val session = sessionManager!!
        RampAnalyticsLogger.shared.configureBaseParams(
            applicationContext = appContext,
            userId = session.getUserId(),
            accountApiKey = publisherId,
            packageName = appId
        )

        // The same key is passed to logConfigRequest and logConfigResponse, pairing the request
        // and response events.
        val requestKey = session.newRequestKey()

        val config = initializeConfig(
            appContext = appContext,
            metaData = metaData,
            rallavelApiKey = publisherId,
            appPackageName = appId,
            requestKey = requestKey
        )
        // Stored before the next steps run, so adUnitAt and serverConfigAt already answer while
        // networks and SDKInitializer are set up.
        this.config = config

        configureNetworks(activity, config)

        val sdkInitializer = SDKInitializer()
        sdkInitializer.initialize(
            publisherId = publisherId,
            appId = appId,
            config = config,
            activity = activity
        )

        isRallavelMobileInitialized = sdkInitializer.isRallavelMobileInitialized
    }

    /**
     * Switches to Main for the consent flow and uses a fresh PWUMPManager for it.
     */
    private suspend fun runCmp(activity: Activity) {
        withContext(Dispatchers.Main) {
            PWUMPManager().runCmpBlock(activity)
        }
    }

    private suspend fun initializeConfig(
        appContext: Context,
        metaData: Bundle,
        rallavelApiKey: String,
        appPackageName: String,
        requestKey: RequestKey
    ): PWConfig {
        val configFileMetadata = constructConfigFileMetadata(
            metaData = metaData,
            apiKey = rallavelApiKey,
            appPackageName = appPackageName
        )

        val configLoader = configLoader ?: PWConfigLoader.create(context = appContext, configFileMetadata)

        RampAnalyticsLogger.shared.logConfigRequest(requestKey)

        // On any failure the analytics settings fall back to the defaults and the response is logged as failed.
        val config = try {
            configLoader.loadConfig()
        } catch (e: Exception) {
            RampAnalyticsNetworkClient.shared.setSettings(PWAnalyticsSettings.auto)
            RampAnalyticsLogger.shared.logConfigResponse(requestKey, success = false)
            throw e
        }

        // If applying the settings or logging success throws, the settings revert to auto, the
        // response is logged as failed, and the error propagates.
        return try {
            RampAnalyticsNetworkClient.shared.setSettings(config.analytics ?: PWAnalyticsSettings.auto)
            RampAnalyticsLogger.shared.logConfigResponse(requestKey, success = true)
            config
        } catch (e: Exception) {
            RampAnalyticsNetworkClient.shared.setSettings(PWAnalyticsSettings.auto)
            RampAnalyticsLogger.shared.logConfigResponse(requestKey, success = false)
            throw e
        }
    }

    private fun constructConfigFileMetadata(
        metaData: Bundle,
        apiKey: String,
        appPackageName: String
    ): PWConfigFileMetadata {
        // Missing key defaults to false; the value becomes localFile in the metadata.
        val oldFormat = metaData.getBoolean("PWInitOldFormat", false)

        val gitBranch = metaData.getString("PWInitGitBranch")
        val gitAccessToken = metaData.getString("PWInitGitToken")

        // The app id has the form "repo[:branch]".
        val (configRepo, configBranch) = appPackageName.split(":").let {
            val repo = it.getOrElse(0) { "" }
            val branch = it.getOrElse(1) { "config" }
            Pair(repo, branch)
        }

        // Only the first letter is uppercased, so "ramp" matches Ramp. A missing key yields "",
        // which valueOf rejects, so the Ramp fallback applies.
        val backendString = metaData.getString("PWInitBackend")?.replaceFirstChar {
            it.uppercase()
        } ?: ""

        val backend = try {
            PWConfigFileMetadata.Backend.valueOf(backendString)
        } catch (_: Exception) {
            PWConfigFileMetadata.Backend.Ramp
        }

        // Same parsing as the backend: an unknown or absent value falls back to Production.
        val environmentString = (metaData.getString("PWInitRampEnvironment") ?: "").replaceFirstChar {
            it.uppercase()
        }

        val environment = try {
            PWConfigFileMetadata.RampEnvironment.valueOf(environmentString)
        } catch (_: Exception) {
            PWConfigFileMetadata.RampEnvironment.Production
        }

        return PWConfigFileMetadata(
            apiKey = apiKey,
            configRepo = configRepo,
            configBranch = configBranch,
            type = backend,
            ref = gitBranch,
            token = gitAccessToken,
            localFile = oldFormat,
            rampEnvironment = environment
        )
    }

    // Configuration getters

    internal fun serverConfigAt(name: String): PWAdServerConfig? {
        // Returns the first config with a matching name; later duplicates are never returned.
        return config?.serverConfigs?.firstOrNull { it.name == name }
    }

    internal fun adUnitAt(name: String): PWAdUnit? {
        return config?.adUnits?.firstOrNull { it.name == name }
    }

    /**
     * Each entry pairs an ad unit's mode with its name, for example (mode, "banner_top"); the list
     * is empty until a config has loaded.
     */
    fun adUnitNames(): List<Pair<PWAdMode, String>> {
        return config?.adUnits?.map { it.mode to it.name } ?: emptyList()
    }

    fun setBidderClassForServerType(bidderClass: KClass<out PWAdBidder>, serverType: PWAdServerType) {
        registry[serverType] = bidderClass
    }
    internal fun getBidderClassForServerType(serverType: PWAdServerType): KClass<out PWAdBidder>? {
        return registry[serverType]
    }

    internal fun getBidderForServerType(serverType: PWAdServerType): PWAdBidder? {
        val bidderClass = getBidderClassForServerType(serverType)
        // Creates a new bidder on every call through the class's no-argument constructor, and
        // returns null when no class is registered for the type.
        return bidderClass?.java?.getDeclaredConstructor()?.newInstance()
    }

    /**
     * Does nothing when the config has no server configs; otherwise it registers one bidder
     * network per server config, in list order.
     */
    private fun configureNetworks(context: Context, config: PWConfig) {
        config.serverConfigs?.forEach { serverConfig ->
            PWAdNetworkRegistrationService.registerBidderNetwork(
                context, config, serverConfig
            )
        }
    }

    fun setMediatorClassForMediatorType(mediatorClass: KClass<out PWAdMediator>, mediatorType: PWAdMediatorType) {
        // Instantiates through the no-argument constructor and calls initialize immediately. A
        // mediator added after start gets its muted state only on the next setMuted call.
        val mediator = mediatorClass.java.getDeclaredConstructor().newInstance()
        mediator.initialize()
        mediators.add(mediator)
    }

    /**
     * Asks each registered mediator to clear its own manually stored consent.
     */
    internal fun clearExistingConsentForDemand(context: Context) {
        mediators.forEach { mediator ->
            mediator.clearExistingManualConsent(context)
        }
    }

    internal fun setupMutedState(context: Context) {
        // Before READY this applies nothing, not even the MobileAds mute.
        if (initializationState == InitializationState.READY) {
            MobileAds.setAppMuted(isMuted)
            mediators.forEach { mediator ->
                mediator.setStartMuted(isMuted, context)
            }
        }
    }

    /**
     * The npa extras go on first, then each mediator in registration order, then test targeting.
     */
    internal fun configureRequestBuilder(requestBuilder: AdManagerAdRequest.Builder) {
        disablePersonalizedAdsIfNeeded(requestBuilder)
        mediators.forEach { mediator ->
            mediator.configureRequestBuilder(requestBuilder)
        }
        configureTesting(requestBuilder)
    }

    private fun configureTesting(requestBuilder: AdManagerAdRequest.Builder) {
        if (test) {
            requestBuilder.addCustomTargeting("app_test_ad", "true")
        }
    }

    // Without a consent platform, ads are requested as non-personalized.
    private fun disablePersonalizedAdsIfNeeded(requestBuilder: AdManagerAdRequest.Builder) {
        if (cmp == PWCMPType.None) {
            val extras = Bundle()
            // "npa" = "1" is the AdMob adapter extra that requests non-personalized ads.
            extras.putString("npa", "1")
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
    }

    /**
     * Forwards every call to the singleton, so callers always see the current config and registry.
     */
    internal val asPWAdUnitConfigurationProviderInterface: PWAdConfigurationProviderInterface
        = object : PWAdConfigurationProviderInterface {
            override fun adUnitAt(name: String): PWAdUnit? {
                return RallavelSDK.adUnitAt(name)
            }

            override fun serverConfigAt(name: String): PWAdServerConfig? {
                return RallavelSDK.serverConfigAt(name)
            }

            override fun getBidderForServerType(serverType: PWAdServerType): PWAdBidder? {
                return RallavelSDK.getBidderForServerType(serverType)
            }
        }

    /**
     * Lets other modules register mediators and configure requests without a direct reference to
     * the singleton.
     */
    internal val asPWAdMediatorsProviderInterface: PWAdMediatorsProviderInterface
        = object : PWAdMediatorsProviderInterface {
            override fun setMediatorClassForMediatorType(mediatorClass: KClass<out PWAdMediator>, mediatorType: PWAdMediatorType) {
                RallavelSDK.setMediatorClassForMediatorType(mediatorClass, mediatorType)
            }

            override fun configureRequestBuilder(requestBuilder: AdManagerAdRequest.Builder) {
                RallavelSDK.configureRequestBuilder(requestBuilder)
            }
        }

    internal val asPWAdNetworkProviderInterface: PWAdNetworkProviderInterface
        = object : PWAdNetworkProviderInterface {
            override fun getAdNetworkForType(type: PWAdNetworkType): PWAdNetwork? {
                // Network modules are optional; a missing class means the network is not available.
                val networkClass = try {
                    Class.forName(type.className)
                } catch (e: Exception) {
                    null
                }
                // The constructor call sits outside the try, so only lookup failures become null.
                // A class that is not a PWAdNetwork also yields null through as?.
                return networkClass?.getDeclaredConstructor()
                    ?.newInstance() as? PWAdNetwork
            }

            override fun getAvailableAdNetworks(): List<PWAdNetwork> {
                // Builds a new instance for each network type on every call and drops the types
                // whose class is absent.
                return PWAdNetworkType.entries.mapNotNull { getAdNetworkForType(it) }
            }
        }

    internal val asInitializationStateProviderInterface: InitializationStateProviderInterface
        = object : InitializationStateProviderInterface {
            // Reports the live state field, so callers see INITIALIZING while a start is still
            // running.
            override fun getInitializationState(): InitializationState {
                return RallavelSDK.initializationState
            }
        }
}
