/*
 * Builds the real data layer against a `StubServer` that is started fresh for each test, and
 * checks how each repository turns the stub's replies into its result types. The layer is an
 * OkHttp client with the auth and base-URL interceptors, Retrofit, the APIs and four repositories.
 * `setUp` installs the fake key store before the token storage is created, then configures the
 * device with admin PIN 24680 at site 1, so every test starts on a configured device. The `env`,
 * `ids`, `holder` and `tokens` instances are shared with the client and repositories, so a test
 * that changes them changes what later calls send or fill.
 */
package au.com.renlabex.miwash.data

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.data.local.DeviceIdProvider
import au.com.renlabex.miwash.data.local.SecureTokenStorage
import au.com.renlabex.miwash.data.remote.ApiResult
import au.com.renlabex.miwash.data.remote.AuthInterceptor
import au.com.renlabex.miwash.data.remote.DynamicBaseUrlInterceptor
import au.com.renlabex.miwash.data.remote.EnvironmentHolder
import au.com.renlabex.miwash.data.remote.dto.LinkOrCreatePurchaseOrderRequest
import au.com.renlabex.miwash.data.remote.dto.PinLoginRequest
import au.com.renlabex.miwash.data.remote.safeApiCall
import au.com.renlabex.miwash.data.repository.AdminPinResult
import au.com.renlabex.miwash.data.repository.AttendanceRepository
import au.com.renlabex.miwash.data.repository.CancelJobResult
import au.com.renlabex.miwash.data.repository.ClockResult
import au.com.renlabex.miwash.data.repository.CreateJobResult
import au.com.renlabex.miwash.data.repository.DeviceConfigRepository
import au.com.renlabex.miwash.data.repository.JobActionResult
import au.com.renlabex.miwash.data.repository.LinkPoResult
import au.com.renlabex.miwash.data.repository.ServiceTypeFetchResult
import au.com.renlabex.miwash.data.repository.ServiceTypeRepository
import au.com.renlabex.miwash.data.repository.SiteUsersResult
import au.com.renlabex.miwash.data.repository.VehicleRepository
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder
import au.com.renlabex.miwash.data.servicetype.ServiceTypeKey
import au.com.renlabex.miwash.di.NetworkModule
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.Response
import stubs.FakeAndroidKeyStore
import stubs.StubServer

/** The repositories and network pieces, joined as NetworkModule joins them, against the stub back end. */
@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    /**
     * These are built once per test instance and passed into the repositories, so a test can
     * inspect or change the same objects the repositories use.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val env = EnvironmentHolder()
    private val ids = DeviceIdProvider(context)
    private val holder = ServiceTypeHolder()
    /**
     * The lateinit fields are assigned only in `setUp`, because building them needs the running
     * server and a suspend `configure` call.
     */
    private lateinit var server: StubServer
    private lateinit var tokens: SecureTokenStorage
    private lateinit var client: OkHttpClient
    private lateinit var device: DeviceConfigRepository
    private lateinit var serviceTypes: ServiceTypeRepository
    private lateinit var attendance: AttendanceRepository
    private lateinit var vehicles: VehicleRepository

    @Before
    fun setUp() = runBlocking {
        server = StubServer().start()
        // The fake key store goes in first, so `SecureTokenStorage` is only created once it is
        // installed.
        FakeAndroidKeyStore.install()
        tokens = SecureTokenStorage(context)
        // The client is wired to `tokens` and `env`, so a later `setSanctumToken` or
        // `setEnvironment` affects every request made through it.
        client = NetworkModule.provideOkHttpClient(AuthInterceptor(tokens), DynamicBaseUrlInterceptor(env))
        val retrofit = NetworkModule.provideRetrofit(client)
        val store = DeviceConfigDataStore(context)
        val deviceApi = NetworkModule.provideDeviceConfigApi(retrofit)
        device = DeviceConfigRepository(deviceApi, ids, store)
        serviceTypes = ServiceTypeRepository(deviceApi, holder, store, env)
        attendance = AttendanceRepository(NetworkModule.provideAttendanceApi(retrofit), ids)
        vehicles = VehicleRepository(NetworkModule.provideVehicleApi(retrofit), NetworkModule.provideDropdownApi(retrofit), ids, context)
        // This is a precondition for every test. A device configured at site 1 is what
        // `validateAdminPin` later reports as the existing device.
        assertEquals(AdminPinResult.Configured, device.configure("24680", siteId = 1))
    }

    @After
    fun tearDown() = server.stop()

    /**
     * A new Retrofit is built on each access, but always from the shared client, so raw API calls
     * carry the same interceptors as the repositories.
     */
    private val vehicleApi get() = NetworkModule.provideVehicleApi(NetworkModule.provideRetrofit(client))

    @Test
    fun adminPinSuccessWrongPinAndLockout() = runBlocking {
        val ok = device.validateAdminPin("24680") as AdminPinResult.Success
        assertEquals(listOf("Main Yard", "North Depot"), ok.sites.map { it.name })
        assertEquals(1, ok.existingDevice?.siteId)
        // Five misses in a row (validate or configure alike) lock the PIN, even the right one.
        assertEquals(AdminPinResult.IncorrectPin(4), device.validateAdminPin("11111"))
        assertEquals(AdminPinResult.IncorrectPin(3), device.validateAdminPin("11111"))
        assertEquals(AdminPinResult.IncorrectPin(2), device.configure("11111", siteId = 2))
        assertEquals(AdminPinResult.IncorrectPin(1), device.validateAdminPin("11111"))
        // The fifth miss returns `Locked` with an end time instead of `IncorrectPin(0)`.
        assertTrue((device.validateAdminPin("11111") as AdminPinResult.Locked).lockedUntilIso != null)
        assertTrue(device.configure("24680", siteId = 1) is AdminPinResult.Locked)
        assertTrue(device.validateAdminPin("24680") is AdminPinResult.Locked)
    }

    @Test
    fun siteUsersAndClockOutcomes() = runBlocking {
        val users = (attendance.siteUsers() as SiteUsersResult.Success).users
        assertEquals(listOf("Alex Admin", "Sam Washer", "Dana Detailer"), users.map { it.name })
        // The user is found by PIN alone: 2468 resolves to user 2, Sam Washer.
        val inResult = attendance.clock("2468", "in", 1, null, null) as ClockResult.Success
        assertEquals(2, inResult.userId)
        assertTrue(inResult.isClockedIn)
        assertTrue(inResult.locationFlagged) // no location at a "flag" site: clocked in, flagged
        // The same clock-in again returns `AlreadyClockedIn` with the user's id and name instead
        // of `Success`.
        assertEquals(ClockResult.AlreadyClockedIn(2, "Sam Washer"), attendance.clock("2468", "in", 1, null, null))
        // An unknown PIN starts its own countdown at 4 remaining.
        assertEquals(ClockResult.WrongPin(4), attendance.clock("0000", "in", 1, null, null))
        // Server refusal messages come back unchanged inside `ClockResult.Error`.
        assertEquals(ClockResult.Error("Dana Detailer is not clocked in."), attendance.clock("3579", "out", 1, null, null))
        // The stub keeps state within a test, so the roster now shows the clock-in made above.
        assertTrue((attendance.siteUsers() as SiteUsersResult.Success).users.single { it.id == 2 }.isClockedIn)
    }

    @Test
    fun jobListStatusJoinAndCancel() = runBlocking {
        val all = (vehicles.listJobs(1) as ApiResult.Success).data
        assertEquals(setOf(1, 2, 3, 4, 5, 6), all.map { it.id }.toSet())
        // The "waiting" filter narrows jobs 1–6 to jobs 1–3.
        assertEquals(setOf(1, 2, 3), (vehicles.listJobs(1, "waiting") as ApiResult.Success).data.map { it.id }.toSet())

        val started = vehicles.updateStatus(1, 3, "in_progress", actingUserId = 2) as JobActionResult.Success
        assertEquals("in_progress", started.vehicle.status)
        // Starting a job that is already in progress is refused with the server's message.
        assertEquals(JobActionResult.Error("This job is already in progress."), vehicles.updateStatus(1, 3, "in_progress", 2))
        // Collaborators are listed in join order: starter 2 first, then joiner 3.
        val joined = vehicles.joinWash(1, 3, actingUserId = 3) as JobActionResult.Success
        assertEquals(listOf(2, 3), joined.vehicle.collaborators?.map { it.userId })

        // A Car Detail job with a PO is kept as cancelled (and can be restored); others are deleted.
        assertEquals("cancelled", (vehicles.cancelJob(1, 1, actingUserId = 1) as CancelJobResult.Cancelled).vehicle.status)
        assertEquals("waiting", (vehicles.uncancelJob(1, 1, actingUserId = 1) as CancelJobResult.Restored).vehicle.status)
        // A deleted job reports its id and a null second value instead of a vehicle.
        assertEquals(CancelJobResult.Deleted(2, null), vehicles.cancelJob(1, 2, actingUserId = 1))
        // Here user 2 is the acting user, and cancelling is refused by role.
        assertEquals(CancelJobResult.Error("Sam Washer is not allowed to cancel wash jobs."), vehicles.cancelJob(1, 3, 2))
    }

    @Test
    fun createJobValidationThenPhotosUploadAndDelete() = runBlocking {
        // Three fields fail: unknown customer 99, wash type 3 and the missing plate. The empty
        // stock number is not among the keys.
        val invalid = vehicles.createJob(1, 1, customerId = 99, stockNumber = "", washTypeId = 3, serviceTypeId = 1,
            licensePlate = null, purchaseOrderNumber = null, notes = null, dueDate = null, photoUris = emptyList())
        assertEquals(setOf("customer_id", "wash_type_id", "license_plate"), (invalid as CreateJobResult.ValidationError).fieldErrors.keys)

        // This is a real 3-byte temp file in the cache dir, passed as a file Uri, as a gallery or
        // camera photo would be.
        val photo = Uri.fromFile(File.createTempFile("photo", ".jpg", context.cacheDir).apply { writeBytes(byteArrayOf(1, 2, 3)) })
        // The photo sent with `createJob` is stored as the job's first image.
        val created = (vehicles.createJob(1, 1, 1, "", 1, 1, "NEW123", null, null, null, listOf(photo)) as CreateJobResult.Success).vehicle
        assertEquals(1, created.images?.size)
        // Uploading to an existing job adds a second image, which `getJob` then lists.
        assertEquals(ApiResult.Success(Unit), vehicles.uploadPhotoToExistingJob(1, created.id, 1, photo))
        val images = (vehicles.getJob(1, created.id) as ApiResult.Success).data.data.images!!
        assertEquals(2, images.size)
        assertEquals(ApiResult.Success(Unit), vehicles.deleteVehiclePhoto(1, created.id, 1, images[0].id))
        // Deleting the same photo id twice gives a 404, with the server message and code kept in
        // the error.
        assertEquals(ApiResult.Error("Photo not found.", httpCode = 404), vehicles.deleteVehiclePhoto(1, created.id, 1, images[0].id))
    }

    @Test
    fun linkOrCreatePurchaseOrder() = runBlocking {
        val created = vehicles.linkOrCreatePurchaseOrder(1, 2, 1, "PO-2001") as LinkPoResult.Success
        // The first call with a new number creates the PO and links it to vehicle 2.
        assertTrue(created.created)
        assertEquals("PO-2001", created.purchaseOrder?.poNumber)
        assertEquals(created.purchaseOrder?.id, created.vehicle?.purchaseOrderId)
        val linked = vehicles.linkOrCreatePurchaseOrder(1, 2, 1, "PO-2001") as LinkPoResult.Success
        // A second call with the same number links the existing PO: `created` is false and the id
        // is unchanged.
        assertEquals(false to created.purchaseOrder?.id, linked.created to linked.purchaseOrder?.id)
        assertEquals(LinkPoResult.Error("Enter a PO number."), vehicles.linkOrCreatePurchaseOrder(1, 2, 1, ""))
    }

    @Test
    fun serviceTypesRefreshFillsHolder() = runBlocking {
        assertEquals(ServiceTypeFetchResult.Success, serviceTypes.refresh())
        // After `refresh`, the holder maps DETAIL to id 1 and SERVICE to id 2.
        assertEquals(1 to 2, holder.idFor(ServiceTypeKey.DETAIL) to holder.idFor(ServiceTypeKey.SERVICE))
    }

    @Test
    fun safeApiCallMapsSuccessAndErrorBodies() = runBlocking {
        assertTrue((safeApiCall { vehicleApi.listJobs(1, ids.deviceId) } as ApiResult.Success).data.data.isNotEmpty())
        val error = safeApiCall {
            vehicleApi.linkOrCreatePurchaseOrder(1, 2, LinkOrCreatePurchaseOrderRequest(1, "", ids.deviceId))
        } as ApiResult.Error
        // A 422 JSON body becomes an `Error` carrying its message, its per-field errors map and
        // the code.
        assertEquals(ApiResult.Error("Enter a PO number.", mapOf("po_number" to listOf("Enter a PO number.")), 422), error)
        val plain = safeApiCall { Response.error<Unit>(500, "Internal Server Error".toResponseBody()) }
        // A body that is not JSON falls back to the generic message and still keeps the HTTP code.
        assertEquals(ApiResult.Error("Something went wrong. Please try again.", httpCode = 500), plain)
    }

    @Test
    fun pinLoginTokenIsSentOnLogout() = runBlocking {
        val auth = NetworkModule.provideAuthApi(NetworkModule.provideRetrofit(client))
        // Without a stored token, logout is rejected with 401.
        assertEquals(ApiResult.Error("Unauthenticated.", httpCode = 401), safeApiCall { auth.logout() })
        val login = safeApiCall { auth.loginWithPin(PinLoginRequest("sam.washer@miwash.test", "2468", ids.deviceId)) }
        val token = (login as ApiResult.Success).data.token!!
        assertEquals("Sam Washer", login.data.user?.name)
        // The client was built with `AuthInterceptor(tokens)`, so storing the token here is what
        // lets the same logout succeed below.
        tokens.setSanctumToken(token)
        assertEquals(ApiResult.Success(Unit), safeApiCall { auth.logout() })
    }

    @Test
    fun environmentPicksTheBasePath() = runBlocking {
        val paths = mutableListOf<String>()
        // Added after the client's own interceptors, this network interceptor records the path
        // those interceptors produced.
        val recording = client.newBuilder().addNetworkInterceptor { paths += it.request().url.encodedPath; it.proceed(it.request()) }.build()
        val api = NetworkModule.provideDeviceConfigApi(NetworkModule.provideRetrofit(recording))
        env.setEnvironment(EnvironmentHolder.DEV)
        api.serviceTypes()
        env.setEnvironment(EnvironmentHolder.LIVE)
        api.serviceTypes()
        // DEV prefixes the path with /dev, and LIVE leaves it unprefixed, even with the same
        // Retrofit instance.
        assertEquals(listOf("/dev/api/v1/device/service-types", "/api/v1/device/service-types"), paths)
    }

    @Test
    fun serverDownGivesTheNetworkMessage() = runBlocking {
        // With the server stopped, each repository and `safeApiCall` reports the same connection
        // message.
        server.stop()
        val net = "Couldn't reach the server. Check your connection and try again."
        assertEquals(AdminPinResult.Error(net), device.validateAdminPin("24680"))
        assertEquals(ServiceTypeFetchResult.Error(net), serviceTypes.refresh())
        assertEquals(SiteUsersResult.Error(net), attendance.siteUsers())
        assertEquals(ClockResult.Error(net), attendance.clock("2468", "in", 1, null, null))
        assertEquals(ApiResult.Error(net), vehicles.listJobs(1))
        assertEquals(ApiResult.Error(net), safeApiCall { vehicleApi.listJobs(1, ids.deviceId) })
        device.refreshFcmToken("fcm-token") // failures are swallowed: must not throw
    }
}
