/*
 * Runs the device VPN through a sing-box core loaded from libbox. It builds the Android TUN from
 * the app's saved settings, rewrites the received JSON config for Android, and starts the core
 * with a PlatformInterface backed by the VpnService. Through dynamic proxies the core calls back
 * to open the TUN, protect its own sockets, list interfaces and follow default-network changes,
 * which are pushed to it through updateDefaultInterface. start() calls stop() first, and stop()
 * clears boxService, tunFd and ifaceNetCallback, so these fields describe at most one session. The
 * libbox runtime is set up once per process, behind a volatile flag and a lock on the companion.
 */
package online.garvovo.app

import android.net.ConnectivityManager
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Log
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.NetworkInterface
import io.nekohasekai.libbox.NetworkInterfaceIterator
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.SetupOptions
import io.nekohasekai.libbox.StringIterator
import java.io.File
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.net.Inet4Address
import java.net.Inet6Address
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * Мост к ядру sing-box через libbox.aar. Сеттеры и методы Libbox вызываются
 * через reflection, интерфейсы libbox реализуются через Dynamic Proxy.
 * Если AAR не подключен - isLibboxAvailable() возвращает false и start()
 * открывает только TUN (тестовый режим).
 */
class LibboxBridge(private val vpnService: VpnService) {

    // BoxService (из gomobile) - держим как Any, чтобы не светить тип снаружи.
    private var boxService: Any? = null
    /**
     * Set only in the test path that opens the TUN without libbox. In the libbox path the
     * descriptor from openTun is detached and handed to the core, so it is not kept here.
     */
    private var tunFd: ParcelFileDescriptor? = null
    // Мониторинг смены физической сети (WiFi <-> моб. данные).
    private var ifaceNetCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Reading a static field of Libbox forces the class to load, so a missing AAR shows up as
     * NoClassDefFoundError and maps to false. Other errors are not caught and reach the caller.
     */
    fun isLibboxAvailable(): Boolean {
        return try {
            // Обращение к классу Libbox - проверка наличия AAR.
            val v = Libbox.CommandClashMode
            true
        } catch (_: NoClassDefFoundError) {
            false
        }
    }

    /**
     * @param excludeSelf если true (по умолчанию) - сам VPN-клиент исключается
     *                    из туннеля.
     * @return пара (успех, сообщение для пользователя).
     */
    fun start(configJson: String, excludeSelf: Boolean = true): Pair<Boolean, String> {
        // Tears down any previous core, network callback and TUN, so calling start twice does not
        // leave two sessions alive.
        stop()
        // These addresses, prefixes and the 1360 MTU match the tun-in inbound that
        // prepareAndroidSingboxConfig adds when the config has no inbounds. The two zero-length
        // routes send all IPv4 and IPv6 traffic into the TUN.
        val builder = vpnService.Builder()
            .setSession("GarvoVo")
            .setMtu(1360)
            .addAddress("172.19.0.1", 30)
            .addRoute("0.0.0.0", 0)
            .addAddress("fdfe:dcba:9876::1", 126)
            .addRoute("::", 0)
            .addDnsServer("1.1.1.1")

        // An exception from either allowFamily call is swallowed and the builder is used as it is.
        try {
            builder.allowFamily(android.system.OsConstants.AF_INET)
            builder.allowFamily(android.system.OsConstants.AF_INET6)
        } catch (_: Throwable) {}

        // На Android 10+ (Q) помечаем VPN-канал как не тарифицируемый.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // setMetered exists only from Q on, hence the version check. Any failure is ignored.
            try { builder.setMetered(false) } catch (_: Throwable) {}
        }

        // Settings are read again on every start, so a changed preference applies only on the next
        // start.
        val prefs = vpnService.getSharedPreferences("garvovo", android.content.Context.MODE_PRIVATE)
        // stealth_mode включает fake DNS и padding.
        val stealth = prefs.getBoolean("stealth_mode", false)
        val ruBypass = prefs.getBoolean("ru_bypass", true)
        // Stealth forces this on whatever fake_dns holds. For example, fake_dns=false with
        // stealth_mode=true gives fakeDns=true.
        val fakeDns = prefs.getBoolean("fake_dns", true) || stealth
        val killSwitch = prefs.getBoolean("kill_switch", false)
        val lanBypass = prefs.getBoolean("lan_bypass", true)
        val multiregion = prefs.getBoolean("smart_multiregion", true)
        val blockGambling = prefs.getBoolean("block_gambling", false)
        val safeSearch = prefs.getBoolean("safe_search", false)
        // This value is passed on as autoSelect, where it only controls whether the GarvoVo
        // selector default gets replaced.
        val trafficPadding = prefs.getBoolean("traffic_padding", false) || stealth
        // Any stored value other than "include", including a missing one, becomes "exclude".
        val splitMode = if (prefs.getString("split_mode", "exclude") == "include") "include" else "exclude"
        // In include mode the same excluded_apps set is read as the list of apps to route through
        // the tunnel.
        val excludedApps = prefs.getStringSet("excluded_apps", emptySet()) ?: emptySet()
        val splitPresets = prefs.getStringSet("split_presets", emptySet()) ?: emptySet()
        // Entries may be split by commas, newlines or semicolons. Each is trimmed of whitespace
        // and then of dots, and lowercased. For example " .Example.COM.\nfoo.org;" gives
        // ["example.com", "foo.org"], and blank pieces are dropped.
        val splitDomains = (prefs.getString("split_domains", "") ?: "")
            .split(",", "\n", ";")
            .map { it.trim().trim('.').lowercase() }
            .filter { it.isNotBlank() }
        // Include mode needs at least one selected app. With an empty set the exclude branch runs
        // even if split_mode is "include".
        if (splitMode == "include" && excludedApps.isNotEmpty()) {
            // Include mode: TUN трогает только выбранные приложения. Нельзя
            // одновременно вызывать addAllowedApplication и addDisallowedApplication,
            // поэтому self/RU-bypass-исключения здесь не применяются.
            var includedCount = 0
            for (pkg in excludedApps) {
                // The client's own package is never put into the tunnel in include mode.
                if (pkg == vpnService.packageName) continue
                try {
                    // addAllowedApplication throws for a package that is not installed. Such a
                    // package is skipped and not counted.
                    builder.addAllowedApplication(pkg)
                    includedCount++
                } catch (_: Exception) {
                }
            }
            // With no allowed application the VPN would cover every app, so the client is excluded
            // instead to keep its own traffic outside.
            if (includedCount == 0) {
                // Ни одно приложение не добавлено - исключаем только сам клиент.
                try { builder.addDisallowedApplication(vpnService.packageName) } catch (_: Exception) {}
            }
        } else {
            // Исключаем RU Bypass, выбранные вручную приложения и сам GarvoVo.
            val toExclude = mutableListOf<String>()
            // With RU Bypass on, the fixed package list is excluded together with the user's
            // choices.
            if (ruBypass) toExclude.addAll(RU_BYPASS_PACKAGES)
            toExclude.addAll(excludedApps)
            // Passing excludeSelf=false keeps the client's own traffic inside the tunnel.
            if (excludeSelf) toExclude.add(vpnService.packageName)
            // The LinkedHashSet drops duplicates but keeps order, so a package that is both in the
            // fixed list and chosen by hand is added once.
            for (pkg in LinkedHashSet(toExclude)) {
                // Packages that are not installed throw here and are skipped, so the remaining
                // ones still get excluded.
                try { builder.addDisallowedApplication(pkg) } catch (_: Exception) {}
            }
        }

        // Without the core, nothing reads from the TUN that is opened here.
        if (!isLibboxAvailable()) {
            // Без libbox.aar открываем только TUN (тестовый режим).
            tunFd = builder.establish()
            return if (tunFd != null)
                Pair(true, "TUN открыт (тестовый режим без libbox.aar)")
            else Pair(false, "Не удалось открыть системный TUN")
        }

        return try {
            // Computed once from the raw config. The proxy below closes over it to decide the
            // monitor, interface-control and protect answers.
            val isLocalSocksRelay = isLocalSocksRelayConfig(configJson)

            // Однократная инициализация рантайма libbox (Libbox.setup).
            ensureLibboxSetup(Libbox::class.java)

            // PlatformInterface поверх нашего VpnService через Dynamic Proxy.
            val platform = Proxy.newProxyInstance(
                PlatformInterface::class.java.classLoader,
                arrayOf(PlatformInterface::class.java),
            ) { _, method, args ->
                when (method.name) {
                    "getInterfaces" -> buildNetworkInterfaceIteratorProxy()
                    "underNetworkExtension" -> false
                    "writeLog" -> {
                        // The first argument is the log line. Blank lines are not logged.
                        val msg = args?.getOrNull(0)?.toString().orEmpty()
                        if (msg.isNotBlank()) Log.i(TAG, msg)
                        null
                    }
                    "includeAllNetworks" -> false
                    "startDefaultInterfaceMonitor" -> {
                        // Для локального SOCKS-relay монитор интерфейсов не нужен.
                        if (isLocalSocksRelay) return@newProxyInstance null
                        // Without a listener argument there is nowhere to push updates, so nothing
                        // is registered.
                        val listenerArg = args?.getOrNull(0) ?: return@newProxyInstance null
                        // Сразу посылаем текущий интерфейс, не дожидаясь колбэка.
                        pushInterfaceUpdate(listenerArg)
                        // Форвардим сеть по умолчанию (до Android 7 - каждую с INTERNET +
                        // VALIDATED) на listenerArg.
                        unregisterIfaceMonitor()
                        // unregisterIfaceMonitor() runs just before this block, so a repeated
                        // start call replaces the callback instead of stacking a second one.
                        try {
                            val cm = vpnService.getSystemService(
                                android.content.Context.CONNECTIVITY_SERVICE
                            ) as? android.net.ConnectivityManager
                            if (cm != null) {
                                // Every event re-resolves the interface and pushes it, so the core
                                // follows switches between Wi-Fi and mobile data.
                                val netCb = object : android.net.ConnectivityManager.NetworkCallback() {
                                    override fun onAvailable(network: android.net.Network) {
                                        // Uses the network from the event instead of searching
                                        // allNetworks.
                                        pushInterfaceUpdate(listenerArg, network)
                                    }
                                    override fun onCapabilitiesChanged(
                                        network: android.net.Network,
                                        nc: android.net.NetworkCapabilities,
                                    ) {
                                        // Capability changes can flip the metered flag, which is
                                        // pushed again as isExpensive.
                                        pushInterfaceUpdate(listenerArg, network)
                                    }
                                    // The network is gone: the core gets the one that is left.
                                    override fun onLost(network: android.net.Network) {
                                        pushInterfaceUpdate(listenerArg)
                                    }
                                }
                                // This request is used only on the pre-N path, where any validated
                                // network with internet triggers the callback, not only the
                                // default one.
                                val req = android.net.NetworkRequest.Builder()
                                    .addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                    .addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                                    .build()
                                // registerDefaultNetworkCallback exists from API 24 (N) on.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    cm.registerDefaultNetworkCallback(netCb)
                                } else cm.registerNetworkCallback(req, netCb)
                                // Stored so that closeDefaultInterfaceMonitor and stop() can
                                // unregister it.
                                ifaceNetCallback = netCb
                            }
                        } catch (t: Throwable) {
                            // A failed registration is only logged. The core has already received
                            // the initial push above.
                            Log.w(TAG, "registerNetworkCallback failed: ${t.message}")
                        }
                        // The monitor methods have no result, so the proxy returns null.
                        null
                    }
                    "closeDefaultInterfaceMonitor" -> {
                        // Clears the field as well, so a later stop() has nothing left to
                        // unregister.
                        unregisterIfaceMonitor()
                        null
                    }
                    "openTun" -> {
                        // Открываем TUN и отдаём ядру файловый дескриптор.
                        val descriptor = builder.establish()
                        // detachFd hands ownership of the raw descriptor to the core, so no
                        // ParcelFileDescriptor here closes it. When establish() fails, -1 is
                        // returned. The builder captured from start() is reused, so every openTun
                        // call opens a new TUN with the same settings.
                        descriptor?.detachFd() ?: -1
                    }
                    "packageNameByUid" -> ""
                    "useProcFS" -> false
                    "uidByPackageName" -> -1
                    "usePlatformAutoDetectInterfaceControl" -> !isLocalSocksRelay
                    "systemCertificates" -> newStringIteratorProxy(loadAndroidRootCerts())
                    "findConnectionOwner" -> -1
                    "autoDetectInterfaceControl" -> {
                        // Защищаем сокет ядра, чтобы он не уходил в собственный TUN.
                        val fd = (args?.getOrNull(0) as? Number)?.toInt() ?: -1
                        // protect() keeps this socket out of the VPN, so core traffic goes over
                        // the physical network. A missing or negative descriptor is ignored.
                        // usePlatformAutoDetectInterfaceControl answers false for a local SOCKS
                        // relay.
                        if (fd >= 0) vpnService.protect(fd)
                        null
                    }
                    else -> defaultReturn(method.returnType)
                }
            }

            // A var, because a failed pre-flight check may replace it with the simplified profile.
            var coreConfigJson = prepareAndroidSingboxConfig(
                configJson,
                ruBypass = ruBypass,
                splitMode = splitMode,
                splitDomains = splitDomains,
                splitPresets = splitPresets,
                fakeDns = fakeDns,
                killSwitch = killSwitch,
                lanBypass = lanBypass,
                autoSelect = trafficPadding,
                multiregion = multiregion,
                blockGambling = blockGambling,
                safeSearch = safeSearch,
            )
            // Pre-flight проверка конфига. Если не прошёл вариант с fake DNS или
            // safe search - повторяем с упрощённым профилем и стартуем с ним.
            val checkMethod = Libbox::class.java.methods.firstOrNull {
                // Looked up by name and parameter count. When libbox has no such method, the check
                // is skipped and the config goes straight to newService.
                it.name == "checkConfig" && it.parameterCount == 1
            }
            if (checkMethod != null) {
                try {
                    // A static method, so the receiver is null. A core error arrives as an
                    // InvocationTargetException, whose cause carries the real message.
                    checkMethod.invoke(null, coreConfigJson)
                } catch (t: Throwable) {
                    // With neither option on there is nothing to simplify, so the error goes to
                    // the outer catch.
                    if (!fakeDns && !safeSearch) throw t
                    Log.w(TAG, "checkConfig failed with fakeDns=$fakeDns safeSearch=$safeSearch, retrying safe profile: ${t.cause?.message ?: t.message}")
                    // Same inputs as before, only fakeDns and safeSearch are forced to false.
                    coreConfigJson = prepareAndroidSingboxConfig(
                        configJson,
                        ruBypass = ruBypass,
                        splitMode = splitMode,
                        splitDomains = splitDomains,
                        splitPresets = splitPresets,
                        fakeDns = false,
                        killSwitch = killSwitch,
                        lanBypass = lanBypass,
                        autoSelect = trafficPadding,
                        multiregion = multiregion,
                        blockGambling = blockGambling,
                        safeSearch = false,
                    )
                    // If the simplified profile also fails, the error propagates to the outer
                    // catch and start reports failure.
                    checkMethod.invoke(null, coreConfigJson)
                }
            }

            // newService(config, platform) is found by name and an arity of two. If it is missing,
            // start fails with a message instead of throwing.
            val newServiceMethod = Libbox::class.java.methods.firstOrNull {
                it.name == "newService" && it.parameterCount == 2
            } ?: return Pair(
                false, "Метод Libbox.newService не найден в libbox.aar"
            )
            // The platform proxy passed here is what the core later calls for openTun, the
            // interface monitor and socket protection.
            val svc = newServiceMethod.invoke(null, coreConfigJson, platform)

            // BoxService.start() - запуск сервиса, если метод есть.
            svc?.javaClass?.methods
                ?.firstOrNull { it.name == "start" && it.parameterCount == 0 }
                ?.invoke(svc)

            // Stored only after start() returned, so a thrown error leaves boxService null. The
            // catch below still calls stop() to release the callback.
            boxService = svc
            Pair(true, "Туннель sing-box активен")
        } catch (t: Throwable) {
            // Logs with the full stack trace, while the user message shows only the cause or
            // top-level message.
            Log.e(TAG, "libbox start failed", t)
            // Also unregisters any network callback that startDefaultInterfaceMonitor set up
            // before the failure.
            stop()
            Pair(
                false,
                "Ошибка запуска libbox: " + (t.cause?.message ?: t.message)
            )
        }
    }

    /** Останавливает BoxService (close(), если метод есть) и закрывает TUN. */
    fun stop() {
        // Отписка от ConnectivityManager-мониторинга - перед остановкой boxService.
        unregisterIfaceMonitor()
        // Errors from close() are swallowed, so the TUN below is still closed and the fields are
        // still cleared.
        try {
            boxService?.let { boxService ->
                boxService.javaClass.methods
                    .firstOrNull { it.name == "close" && it.parameterCount == 0 }
                    ?.invoke(boxService)
            }
        } catch (_: Throwable) {
        }
        // Cleared even when close() failed, so a later stop() does not retry the same object.
        boxService = null
        try {
            // Only non-null in the test mode without libbox.
            tunFd?.close()
        } catch (_: Exception) {
        }
        tunFd = null
    }

    private fun unregisterIfaceMonitor() {
        // Without a stored callback there is nothing to unregister.
        val cb = ifaceNetCallback ?: return
        // Cleared before unregistering, so a repeat call does nothing even if
        // unregisterNetworkCallback throws.
        ifaceNetCallback = null
        try {
            val cm = vpnService.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE
            ) as? android.net.ConnectivityManager ?: return
            // Throws if the callback is not registered. That case lands in the catch below.
            cm.unregisterNetworkCallback(cb)
        } catch (_: Throwable) {
            // NetworkCallback не был зарегистрирован (или сервис умер) - игнорируем.
        }
    }

    /**
     * NetworkInterfaceIterator через Dynamic Proxy над поднятыми (не tun)
     * Java-интерфейсами устройства. Поля NetworkInterface заполняются
     * сеттерами, найденными по имени.
     */
    private fun buildNetworkInterfaceIteratorProxy(): Any {
        val items = mutableListOf<Any>()
        try {
            // Can be null, which the loop condition treats like an empty list.
            val jIfaces = java.net.NetworkInterface.getNetworkInterfaces()
            while (jIfaces != null && jIfaces.hasMoreElements()) {
                val iface = jIfaces.nextElement()
                val name = iface.name ?: ""
                // Only interfaces that are up are reported.
                if (!iface.isUp) continue
                if (name.startsWith("tun")) continue // исключаем наш TUN
                // NetworkInterface is created through its no-arg constructor. Each setter below is
                // found by name only and silently skipped if absent.
                val ni = NetworkInterface::class.java.getDeclaredConstructor().newInstance()
                // The MTU is clamped to at least 1280: 1500 stays 1500 and 0 becomes 1280.
                NetworkInterface::class.java.methods.firstOrNull { it.name == "setIndex" }
                    ?.invoke(ni, iface.index)
                // MTU не меньше 1280.
                NetworkInterface::class.java.methods.firstOrNull { it.name == "setMTU" }
                    ?.invoke(ni, maxOf(iface.mtu, 1280))
                NetworkInterface::class.java.methods.firstOrNull { it.name == "setName" }
                    ?.invoke(ni, name)
                val prefixes = iface.interfaceAddresses
                    .mapNotNull { ia ->
                        val address = ia.address
                        // Addresses without a host string are dropped.
                        val raw = address.hostAddress ?: return@mapNotNull null
                        // Адрес без %scope и префикс в допустимом диапазоне:
                        // IPv4 0..32, IPv6 0..128, иначе 32.
                        val addr = raw.substringBefore('%')
                        // The prefix is clamped to the family range, so an out-of-range length
                        // cannot reach the core.
                        val prefix = when (address) {
                            is Inet4Address ->
                                ia.networkPrefixLength.toInt().coerceIn(0, 32)
                            is Inet6Address ->
                                ia.networkPrefixLength.toInt().coerceIn(0, 128)
                            else -> 32
                        }
                        "$addr/$prefix"
                    }

                // The addresses are passed as a StringIterator proxy, not as a list.
                NetworkInterface::class.java.methods.firstOrNull { it.name == "setAddresses" }
                    ?.invoke(ni, newStringIteratorProxy(prefixes))
                // Every interface reports the same two DNS servers, whatever the system uses.
                NetworkInterface::class.java.methods.firstOrNull { it.name == "setDNSServer" }
                    ?.invoke(ni, newStringIteratorProxy(listOf("1.1.1.1", "77.88.8.8")))

                // Тип интерфейса: 0 = Wi-Fi, 1 = Cellular, 2 = Ethernet, 3 = другой.
                val ifaceType = when {
                    // The type is guessed from the name prefix alone. For example rmnet_data0
                    // gives 1 and wlan0 gives 0, and anything unmatched gives 3.
                    name.startsWith("rmnet") || name.startsWith("ccmni") -> 1
                    name.startsWith("wlan") -> 0
                    name.startsWith("eth") -> 2
                    else -> 3
                }
                NetworkInterface::class.java.methods.firstOrNull { it.name == "setType" }
                    ?.invoke(ni, ifaceType)

                // Kept in enumeration order, which is the order the iterator proxy hands them out.
                items.add(ni)
            }
        } catch (t: Throwable) {
            // An error mid-enumeration keeps the interfaces collected so far, so the core gets a
            // partial list and no exception.
            Log.w(TAG, "getInterfaces failed: ${t.message}")
        }

        // A fresh Ref.IntRef starts at 0, so each getInterfaces call iterates from the beginning
        // with its own cursor.
        return Proxy.newProxyInstance(
            NetworkInterfaceIterator::class.java.classLoader,
            arrayOf(NetworkInterfaceIterator::class.java),
            LibboxProxyHandler(Ref.IntRef(), items, this, 0),
        )
    }

    /**
     * Сообщает ядру текущий физический интерфейс через
     * `updateDefaultInterface(String, int, boolean, boolean)` у listener'а.
     */
    private fun pushInterfaceUpdate(listenerArg: Any, network: android.net.Network? = null) {
        try {
            // Never throws for lack of a network, because resolvePhysicalInterface always returns
            // a value.
            val iface = resolvePhysicalInterface(network)
            // The listener method is found by name and four parameters. If it is missing, nothing
            // is sent but the log line still prints.
            listenerArg.javaClass.methods.firstOrNull {
                it.name == "updateDefaultInterface" && it.parameterCount == 4
            }?.invoke(listenerArg, iface.name, iface.index, iface.isExpensive, false)
            Log.i(TAG, "default interface updated -> ${iface.name} (#${iface.index}, metered=${iface.isExpensive})")
        } catch (t: Throwable) {
            // Failures are only logged, because this runs inside system network callbacks.
            Log.w(TAG, "pushInterfaceUpdate failed: ${t.message}")
        }
    }

    /**
     * Вычисляет реальный физический интерфейс для текущей сети.
     * Если [network] != null (получено из NetworkCallback), берём его
     * напрямую; иначе - первую сеть с INTERNET + VALIDATED из allNetworks.
     */
    private fun resolvePhysicalInterface(network: android.net.Network? = null): UnderlyingIface {
        try {
            val cm = vpnService.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE
            ) as? android.net.ConnectivityManager
            if (cm != null) {
                // A network given by a callback is used directly. Otherwise the first network with
                // both INTERNET and VALIDATED is taken from allNetworks, in the order returned.
                val target = network ?: run {
                    cm.allNetworks.firstOrNull { net ->
                        val caps = cm.getNetworkCapabilities(net) ?: return@firstOrNull false
                        caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                            caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    }
                }
                if (target != null) {
                    val props = cm.getLinkProperties(target)
                    val name = props?.interfaceName ?: ""
                    // A blank name or a tun-prefixed name is rejected. Resolution then falls
                    // through to the Java interface scan.
                    if (name.isNotBlank() && !name.startsWith("tun")) {
                        val index = try {
                            // Index 1 is used when the name cannot be looked up.
                            java.net.NetworkInterface.getByName(name)?.index ?: 1
                        } catch (_: Exception) { 1 }
                        val cap = cm.getNetworkCapabilities(target)
                        // Expensive means metered: true only when capabilities exist and lack
                        // NOT_METERED. Missing capabilities give false.
                        val expensive = cap != null &&
                            !cap.hasCapability(
                                android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED
                            )
                        return UnderlyingIface(name, index, expensive)
                    }
                }
            }
        } catch (t: Throwable) {
            // The error is logged and resolution continues with the Java interface scan below.
            Log.w(TAG, "resolvePhysicalInterface CM fallback: ${t.message}")
        }
        // Fallback на Java-интерфейсы, когда ConnectivityManager не дал интерфейс.
        try {
            val jIfaces = java.net.NetworkInterface.getNetworkInterfaces()
            while (jIfaces != null && jIfaces.hasMoreElements()) {
                val iface = jIfaces.nextElement()
                val name = iface.name ?: ""
                // The first interface in enumeration order that is up, not loopback, and not tun,
                // ppp or dummy wins.
                if (iface.isUp && !iface.isLoopback &&
                    !name.startsWith("tun") &&
                    !name.startsWith("ppp") &&
                    !name.startsWith("dummy")) {
                    // Here metered is guessed from the name prefix alone. For example rmnet0 gives
                    // true and wlan0 gives false.
                    val expensive = name.startsWith("rmnet") || name.startsWith("ccmni") || name.startsWith("pdp")
                    return UnderlyingIface(name, iface.index, expensive)
                }
            }
        } catch (_: Throwable) {}
        // Последний вариант по умолчанию.
        return UnderlyingIface("wlan0", 1, false)
    }

    /**
     * Value returned by resolvePhysicalInterface. Its fields map one to one onto the first three
     * updateDefaultInterface arguments.
     */
    data class UnderlyingIface(val name: String, val index: Int, val isExpensive: Boolean)

    /**
     * StringIterator через Dynamic Proxy: поддерживает len(), hasNext() и next().
     */
    private fun newStringIteratorProxy(items: List<String>): Any {
        /**
         * Each call gets a new cursor at 0. Iterators are not shared between calls.
         */
        return Proxy.newProxyInstance(
            StringIterator::class.java.classLoader,
            arrayOf(StringIterator::class.java),
            LibboxProxyHandler(Ref.IntRef(), items, this, 1),
        )
    }

    /** Однократно вызывает Libbox.setup(SetupOptions) с путями приложения. */
    private fun ensureLibboxSetup(libboxClass: Class<*>) {
        // Fast path without locking once setup is done. The volatile flag makes the write from
        // another thread visible.
        if (libboxInitialized) return
        synchronized(Companion) {
            // Checked again under the lock, so two concurrent starts cannot both run setup.
            if (libboxInitialized) return
            val setupOptClass = SetupOptions::class.java
            // Base and working paths point to filesDir, and the temp path to cacheDir.
            val setupOpt = setupOptClass.getDeclaredConstructor().newInstance()
            val files = vpnService.filesDir.absolutePath
            val cache = vpnService.cacheDir.absolutePath
            // Each setter is found by name only and skipped if absent.
            setupOptClass.methods.firstOrNull { it.name == "setBasePath" }?.invoke(setupOpt, files)
            setupOptClass.methods.firstOrNull { it.name == "setWorkingPath" }?.invoke(setupOpt, files)
            setupOptClass.methods.firstOrNull { it.name == "setTempPath" }?.invoke(setupOpt, cache)
            setupOptClass.methods.firstOrNull { it.name == "setFixAndroidStack" }?.invoke(setupOpt, true)

            // The static setup method is called with a null receiver. If it is missing, nothing is
            // called.
            libboxClass.methods
                .firstOrNull { it.name == "setup" && it.parameterCount == 1 }
                ?.invoke(null, setupOpt)

            // Set only after the calls return, so a thrown exception leaves it false and the next
            // start tries again.
            libboxInitialized = true
        }
    }

    companion object {
        /**
         * Log tag shared by every log call in this file.
         */
        private const val TAG = "MyArtLibbox"
        /**
         * Loopback port of the mixed-in inbound that prepareAndroidSingboxConfig adds when the
         * config has no inbounds.
         */
        const val MIXED_PORT = 20811

        /** Пакеты, исключаемые из VPN при включённом RU Bypass. */
        val RU_BYPASS_PACKAGES = listOf(
            "ru.sberbankmobile",
            "com.idamob.tinkoff.android",
            "ru.rostel",
            "ru.alfabank.mobile.android",
            "ru.vtb24.mobilebanking.android",
            "ru.mw",
            "ru.nspk.sbpay",
        )

        /**
         * Used as a domain_suffix reject rule, only in exclude mode with block_gambling on.
         */
        private val GAMBLING_SHIELD_DOMAINS = listOf(
            "1xbet.com", "fonbet.ru", "melbet.com", "parimatch.com", "mostbet.com",
            "vulkanvegas.com", "pin-up.casino", "stake.com", "1win.pro", "vavada.com",
            "azino777.com", "joycasino.com"
        )

        /**
         * These suffixes get resolved through the dns-safe server when safe search is on.
         */
        private val SAFE_SEARCH_DOMAINS = listOf(
            "youtube.com", "m.youtube.com", "youtu.be", "google.com", "www.google.com", "bing.com", "duckduckgo.com"
        )

        /**
         * Routed to the outbound picked by findCleanAiTag when multiregion is on, the config is
         * not a local SOCKS relay, and the mode is exclude.
         */
        private val AI_MULTIREGION_DOMAINS = listOf(
            "openai.com", "chatgpt.com", "oaistatic.com", "oaiusercontent.com", "anthropic.com",
            "claude.ai", "cursor.com", "cursor.sh", "perplexity.ai", "gemini.google.com"
        )

        /**
         * Process-wide flag for ensureLibboxSetup, shared by every LibboxBridge instance.
         */
        @Volatile private var libboxInitialized: Boolean = false

        /** NetworkInterfaceIterator proxy body: hasNext/next over the interfaces, from index idx. */
        @JvmStatic
        fun networkInterfaceIteratorHandler(idx: Ref.IntRef, items: ArrayList<Any>, bridge: LibboxBridge,
                                            proxy: Any?, method: Method, args: Array<Any?>?): Any? =
            when (method.name) {
                "hasNext" -> idx.element < items.size
                "next" -> if (idx.element < items.size) items[idx.element++] else null
                else -> bridge.defaultReturn(method.returnType)
            }

        /** StringIterator proxy body: len(), hasNext() and next() over items, from index idx. */
        @JvmStatic
        fun stringIteratorHandler(idx: Ref.IntRef, items: List<String>, bridge: LibboxBridge,
                                  proxy: Any?, method: Method, args: Array<Any?>?): Any? =
            when (method.name) {
                "len" -> items.size
                "hasNext" -> idx.element < items.size
                "next" -> if (idx.element < items.size) items[idx.element++] else ""
                else -> bridge.defaultReturn(method.returnType)
            }
        /**
         * Only a non-empty result is cached, so a failed read is tried again on the next call.
         */
        @Volatile private var cachedRootCerts: List<String>? = null

        // Системные root CA в PEM: читаются из /apex/com.android.conscrypt/cacerts
        // или /system/etc/security/cacerts (первый сертификат каждого файла).
        // Если ничего не найдено - fallback на KeyStore "AndroidCAStore".
        // Непустой результат кэшируется.
        fun loadAndroidRootCerts(): List<String> {
            // Returns the cached list directly, so the directories are read at most once after a
            // success.
            cachedRootCerts?.let { return it }
            val result = mutableListOf<String>()
            // Directories are tried in this order.
            val dirCandidates = listOf(
                "/apex/com.android.conscrypt/cacerts",
                "/system/etc/security/cacerts",
            )
            for (dirPath in dirCandidates) {
                try {
                    val dir = File(dirPath)
                    // A missing directory moves on to the next candidate.
                    if (!dir.isDirectory) continue
                    val files = dir.listFiles() ?: continue
                    for (f in files) {
                        if (!f.isFile) continue
                        val pem = try {
                            // An unreadable file is skipped and does not stop the scan.
                            f.readText()
                        } catch (_: Throwable) {
                            continue
                        }
                        // indexOf finds only the first certificate block in each file.
                        val begin = pem.indexOf("-----BEGIN CERTIFICATE-----")
                        val end = pem.indexOf("-----END CERTIFICATE-----")
                        if (begin >= 0 && end > begin) {
                            // Adding 25 keeps the whole end marker, since "-----END
                            // CERTIFICATE-----" is 25 characters long.
                            result.add(pem.substring(begin, end + 25).trim())
                        }
                    }
                    // Stops after the first directory that yields certificates, so the second one
                    // is read only when the first gives none.
                    if (result.isNotEmpty()) break // /system - только запасной вариант
                } catch (_: Throwable) {
                }
            }
            if (result.isEmpty()) {
                try {
                    // load(null) opens the store without a password.
                    val ks = java.security.KeyStore.getInstance("AndroidCAStore")
                    ks.load(null)
                    for (alias in ks.aliases()) {
                        val cert = ks.getCertificate(alias)
                            // Entries that are not X.509 certificates are skipped.
                            as? java.security.cert.X509Certificate ?: continue
                        // NO_WRAP gives one line, which the loop breaks into 64-character lines.
                        // For example 1300 characters become 20 full lines plus one line of 20.
                        val b64 = android.util.Base64
                            .encodeToString(cert.encoded, android.util.Base64.NO_WRAP)
                        val pem = buildString {
                            append("-----BEGIN CERTIFICATE-----\n")
                            var i = 0
                            while (i < b64.length) {
                                append(b64.substring(i, minOf(i + 64, b64.length)))
                                append('\n'); i += 64
                            }
                            append("-----END CERTIFICATE-----")
                        }
                        // Built certificates are added in alias order.
                        result.add(pem)
                    }
                } catch (t: Throwable) {
                    // A failed store read leaves the result empty, which is then neither cached
                    // nor treated as an error.
                    Log.w(TAG, "AndroidCAStore read failed: ${t.message}")
                }
            }
            // An empty list is returned but not cached.
            if (result.isNotEmpty()) cachedRootCerts = result
            return result
        }

        /**
         * Готовит полученный JSON-конфиг sing-box к Android TUN: log, clash_api,
         * DNS, inbounds, outbounds и правила маршрутизации.
         *
         * autoSelect: если включен и у selector "GarvoVo" пустой default или
         * default содержит "Авто"/"Auto", default заменяется первым outbound'ом
         * типа anytls/hysteria2/shadowsocks или с транспортом ws/xhttp.
         * killSwitch включает strict_route в TUN-inbound.
         */
        fun prepareAndroidSingboxConfig(
            rawJson: String,
            ruBypass: Boolean = true,
            splitMode: String = "exclude",
            splitDomains: List<String> = emptyList(),
            splitPresets: Set<String> = emptySet(),
            fakeDns: Boolean = false,
            killSwitch: Boolean = false,
            lanBypass: Boolean = true,
            autoSelect: Boolean = false,
            multiregion: Boolean = true,
            blockGambling: Boolean = false,
            safeSearch: Boolean = false,
        ): String {
            // Invalid JSON throws here. In start() that lands in the outer catch and is reported
            // as a launch failure.
            val root = JSONObject(rawJson)
            // Parsed separately from root, but from the same raw text.
            val isLocalSocksRelay = isLocalSocksRelayConfig(rawJson)
            // Fake DNS and multiregion are both turned off for a local SOCKS relay, whatever the
            // caller passes.
            val useFakeDns = fakeDns && !isLocalSocksRelay
            val useMultiregion = multiregion && !isLocalSocksRelay
            // An existing log section is kept as it is.
            if (!root.has("log")) root.put("log", JSONObject().put("level", "warn"))

            // Other keys under experimental are kept, and an existing clash_api is left alone.
            val experimental = root.optJSONObject("experimental") ?: JSONObject()
            if (!experimental.has("clash_api")) {
                experimental.put(
                    "clash_api",
                    // A fresh secret per config, so other apps on the device can't use the controller.
                    JSONObject().put("external_controller", "127.0.0.1:20810")
                        .put("secret", java.util.UUID.randomUUID().toString())
                )
            }
            // Fake IP mappings are kept in the cache file. Other cache_file keys are preserved.
            if (useFakeDns) {
                val cacheFile = experimental.optJSONObject("cache_file") ?: JSONObject()
                cacheFile.put("enabled", true)
                cacheFile.put("store_fakeip", true)
                experimental.put("cache_file", cacheFile)
            }
            root.put("experimental", experimental)

            // Example: final "proxy-a" gives defaultFinal "proxy-a", while a missing final or
            // "direct" gives "GarvoVo".
            val route = root.optJSONObject("route") ?: JSONObject()
            // Outbound по умолчанию для detour DNS и include-правил: route.final,
            // если он задан и не "direct", иначе "GarvoVo".
            val defaultFinal: String = route.optString("final")
                .let { if (it.isNotBlank() && it != "direct") it else "GarvoVo" }

            // DNS-блок пересобирается, если его нет или нужны fake DNS / safe search.
            if (!root.has("dns") || useFakeDns || safeSearch) {
                // Builds a whole new DNS section, which replaces any existing one when fake DNS or
                // safe search is on.
                val dns = JSONObject()
                // For a relay, plain UDP DNS goes through defaultFinal. Otherwise HTTPS DNS is
                // used, with its own server name resolved via dns-direct.
                val remoteDns = if (isLocalSocksRelay) {
                    // Для локального SOCKS-relay - обычный UDP DNS через тот же outbound.
                    JSONObject()
                        .put("tag", "dns-remote")
                        .put("type", "udp")
                        .put("server", "1.1.1.1")
                        .put("detour", defaultFinal)
                } else JSONObject()
                        .put("tag", "dns-remote")
                        .put("type", "https")
                        .put("server", "1.1.1.1")
                        .put("domain_resolver", "dns-direct")
                        .put("detour", defaultFinal)
                // dns-remote and dns-direct are always present. dns-safe and dns-fake are added
                // only when their options are on.
                val servers = JSONArray()
                    .put(remoteDns)
                    .put(JSONObject().put("tag", "dns-direct").put("type", "udp").put("server", "77.88.8.8"))

                // A filtering resolver for the safe-search domains, sent through defaultFinal like
                // dns-remote.
                if (safeSearch) {
                    servers.put(JSONObject()
                        .put("tag", "dns-safe")
                        .put("type", "https")
                        .put("server", "1.1.1.3")
                        .put("domain_resolver", "dns-direct")
                        .put("detour", defaultFinal))
                }
                // A and AAAA answers come from these fixed ranges instead of real addresses.
                if (useFakeDns) {
                    servers.put(
                        JSONObject()
                            .put("tag", "dns-fake")
                            .put("type", "fakeip")
                            .put("inet4_range", "198.18.0.0/15")
                            .put("inet6_range", "fc00::/18")
                    )
                }
                // Rules are appended in this order: safe search, then RU bypass, then fake IP.
                val rules = JSONArray()
                if (safeSearch) {
                    rules.put(JSONObject().put("domain_suffix", JSONArray(SAFE_SEARCH_DOMAINS)).put("server", "dns-safe"))
                }
                // These suffixes resolve through dns-direct, outside the proxy.
                if (ruBypass) {
                    rules.put(
                        JSONObject()
                            .put("domain_suffix", JSONArray(listOf(".ru", ".su", ".xn--p1ai")))
                            .put("server", "dns-direct")
                    )
                }
                // With fake DNS on, every remaining A and AAAA query gets a fake address.
                if (useFakeDns) {
                    rules.put(JSONObject().put("query_type", JSONArray(listOf("A", "AAAA"))).put("server", "dns-fake"))
                }
                dns.put("servers", servers)
                dns.put("rules", rules)
                // Queries no rule matches go to dns-remote.
                dns.put("final", "dns-remote")
                root.put("dns", dns)
            }
            // Inbounds are added only when absent. An existing inbound list is kept as is, and
            // killSwitch then has no effect on it.
            if (!root.has("inbounds")) {
                root.put(
                    "inbounds",
                    JSONArray()
                        .put(
                            JSONObject()
                                .put("type", "tun")
                                .put("tag", "tun-in")
                                .put("address", JSONArray()
                                    .put("172.19.0.1/30")
                                    .put("fdfe:dcba:9876::1/126"))
                                .put("mtu", 1360)
                                .put("auto_route", true)
                                // Kill Switch: strict_route в TUN-inbound.
                                .put("strict_route", killSwitch)
                                .put("stack", "mixed")
                        )
                        .put(
                            JSONObject()
                                .put("type", "mixed")
                                .put("tag", "mixed-in")
                                .put("listen", "127.0.0.1")
                                .put("listen_port", MIXED_PORT)
                        )
                )
            }

            // A missing outbounds array starts empty and gets at least the direct outbound.
            val outbounds = root.optJSONArray("outbounds") ?: JSONArray()
            var selector: JSONObject? = null
            val proxyTags = mutableListOf<String>()
            var hasDirect = false

            // One pass records whether direct exists, finds the GarvoVo selector, edits urltest
            // groups and collects candidate proxy tags.
            for (i in 0 until outbounds.length()) {
                val outbound = outbounds.optJSONObject(i) ?: continue
                val tag = outbound.optString("tag")
                val type = outbound.optString("type")
                if (tag == "direct") hasDirect = true
                if (tag == "GarvoVo" && type == "selector") selector = outbound
                // urltest-группы: задаём URL проверки и убираем из них RU-узлы.
                if (type == "urltest") {
                    // Every urltest group gets the same probe URL, replacing any existing one.
                    outbound.put("url", "https://www.gstatic.com/generate_204")
                    val refs = outbound.optJSONArray("outbounds")
                    if (refs != null && refs.length() > 0) {
                        val filtered = JSONArray()
                        for (idx in 0 until refs.length()) {
                            val ref = refs.optString(idx)
                            val l = ref.lowercase()
                            // Case-insensitive match on the Russian or English name. Blank refs
                            // are dropped too.
                            val isRu = l.contains("россия") || l.contains("russia")
                            if (ref.isNotBlank() && !isRu) filtered.put(ref)
                        }
                        // If filtering removes every member, the original list is kept, so a group
                        // is never left empty.
                        if (filtered.length() > 0) {
                            outbound.put("outbounds", filtered)
                        }
                    }
                }
                val transport = outbound.optJSONObject("transport")
                val transportType = transport?.optString("type") ?: ""
                // A tag qualifies by outbound type or by transport type. proxyTags keeps config
                // order.
                if (type in setOf("anytls", "hysteria2", "shadowsocks")
                    || transportType in setOf("ws", "xhttp")) {
                    if (tag.isNotBlank()) proxyTags.add(tag)
                }
            }

            // The first collected proxy tag replaces a blank default or one containing
            // "Авто"/"Auto". Any other explicit default stays.
            if (autoSelect && selector != null && proxyTags.isNotEmpty()) {
                val currentDefault = selector.optString("default")
                if (currentDefault.isNotBlank()) {
                    // Явно выбранный узел не трогаем, заменяем только «Авто».
                    if (currentDefault.contains("Авто") || currentDefault.contains("Auto")) {
                        selector.put("default", proxyTags.first())
                    }
                } else {
                    selector.put("default", proxyTags.first())
                }
            }
            // Adds a direct outbound when none is tagged direct, since the rules below route to
            // it.
            if (!hasDirect) {
                outbounds.put(JSONObject().put("type", "direct").put("tag", "direct"))
            }
            root.put("outbounds", outbounds)

            // Для локального SOCKS-relay auto_detect_interface не используется.
            if (!isLocalSocksRelay) {
                route.put("auto_detect_interface", true)
            } else {
                route.remove("auto_detect_interface")
            }

            // Always overwritten, so domain resolution for routing uses dns-direct.
            route.put("default_domain_resolver", "dns-direct")

            val rules = route.optJSONArray("rules") ?: JSONArray()
            // Sniffing, DNS hijack and private IPs to direct always come first, ahead of every
            // other rule.
            val newRules = JSONArray()
                .put(JSONObject().put("action", "sniff"))
                .put(JSONObject().put("protocol", "dns").put("action", "hijack-dns"))
                .put(JSONObject().put("ip_is_private", true).put("outbound", "direct"))

            // Профиль-пресеты + ручные домены в один массив suffix'ов: дальше
            // одинаково применяем и в include, и в exclude режиме.
            val domainSet = RoutingPresets.expandDomains(splitPresets, splitDomains)
            // LAN bypass - до правил split-доменов.
            if (lanBypass) {
                // .local and .lan go direct ahead of the split-domain rules.
                newRules.put(JSONObject()
                    .put("domain_suffix", JSONArray(listOf(".local", ".lan")))
                    .put("outbound", "direct"))
            }
            // Include mode with domains: only these suffixes go to defaultFinal and everything
            // else goes direct. The config's old rules, gambling blocking and multiregion are all
            // dropped.
            if (splitMode == "include" && domainSet.isNotEmpty()) {
                // Include-режим: через proxy идут ТОЛЬКО указанные домены, всё
                // остальное - напрямую.
                newRules.put(JSONObject().put("domain_suffix", JSONArray(domainSet)).put("outbound", defaultFinal))
                route.put("rules", newRules)
                route.put("final", "direct")
            } else {
                // In exclude mode the listed domains go direct.
                if (domainSet.isNotEmpty()) {
                    newRules.put(JSONObject().put("domain_suffix", JSONArray(domainSet)).put("outbound", "direct"))
                }
                // Gambling domains are rejected.
                if (blockGambling) {
                    newRules.put(JSONObject().put("domain_suffix", JSONArray(GAMBLING_SHIELD_DOMAINS)).put("action", "reject"))
                }
                // Smart Multi-Region: AI-сервисы направляем на первый подходящий
                // не-RU узел из списка предпочтительных стран.
                if (useMultiregion) {
                    // An empty result means no matching node, and then no AI rule is added.
                    val aiTag = findCleanAiTag(outbounds)
                    if (aiTag.isNotBlank()) {
                        newRules.put(JSONObject()
                            .put("domain_suffix", JSONArray(AI_MULTIREGION_DOMAINS))
                            .put("outbound", aiTag))
                    }
                }
                // The config's own rules follow the added ones, so they apply only to traffic the
                // earlier rules did not match.
                for (i in 0 until rules.length()) {
                    val oldRule = rules.opt(i)
                    // With RU Bypass off, old rules sending domain suffixes to direct are dropped.
                    // All other old rules are copied.
                    if (!ruBypass && oldRule is JSONObject && oldRule.optString("outbound") == "direct" && oldRule.has("domain_suffix")) {
                        // При выключенном RU Bypass direct-правила по доменам из конфига не переносим.
                        continue
                    }
                    newRules.put(oldRule)
                }
                route.put("rules", newRules)
                // An existing final is kept. Otherwise unmatched traffic goes to GarvoVo.
                if (!route.has("final")) route.put("final", "GarvoVo")
            }
            root.put("route", route)
            // The result is a serialized string. The caller never sees the edited root object.
            return root.toString()
        }

        /**
         * True when any outbound is of type socks with server 127.0.0.1. Invalid JSON or a missing
         * outbounds array gives false.
         */
        fun isLocalSocksRelayConfig(rawJson: String): Boolean {
            return try {
                val root = JSONObject(rawJson)
                val outbounds = root.optJSONArray("outbounds") ?: return false
                for (i in 0 until outbounds.length()) {
                    val outbound = outbounds.optJSONObject(i) ?: continue
                    if (outbound.optString("type") == "socks" && outbound.optString("server") == "127.0.0.1") return true
                }
                false
            } catch (_: Throwable) {
                false
            }
        }

        /**
         * The outer loop follows the order of the preferred list. With tags "Germany 1" and
         * "Netherlands 2", this returns "Netherlands 2" because netherlands comes earlier.
         */
        private fun findCleanAiTag(outbounds: JSONArray): String {
            val preferred = listOf("нидерланды", "netherlands", "испания", "spain", "германия", "germany", "швеция", "sweden", "сша", "usa", "финляндия", "finland")
            // Group, direct, block and DNS outbounds are never picked.
            val skipTypes = setOf("selector", "urltest", "direct", "block", "dns")
            for (want in preferred) {
                for (i in 0 until outbounds.length()) {
                    val outbound = outbounds.optJSONObject(i) ?: continue
                    val tag = outbound.optString("tag")
                    val type = outbound.optString("type")
                    val l = tag.lowercase()
                    // Matching is by substring of the lowercased tag. Tags containing the Russian
                    // or English name of Russia are skipped.
                    if (tag.isBlank() || type in skipTypes || l.contains("россия") || l.contains("russia")) continue
                    if (l.contains(want)) return tag
                }
            }
            // An empty string tells the caller that no node matched.
            return ""
        }
    }

    /**
     * Fallback for proxy methods that have no case of their own. Primitive return types need a
     * non-null value, since a proxy returning null for a primitive throws NullPointerException.
     * void and object types get null.
     */
    private fun defaultReturn(returnType: Class<*>): Any? {
        return when (returnType) {
            Boolean::class.javaPrimitiveType -> false
            Int::class.javaPrimitiveType -> 0
            Long::class.javaPrimitiveType -> 0L
            String::class.java -> ""
            else -> null
        }
    }
}
