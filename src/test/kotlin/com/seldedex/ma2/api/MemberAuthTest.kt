/*
 * Drives member login and registration through the view models against a StubServer that is
 * started before each test and stopped after it. setUp starts the server first and then calls
 * initializeNautilusAppForMember, which blocks until the SDK reports its start. login creates a
 * LoginViewModel, calls memberAuth and runs the main looper until memberAuthList is non-empty. It
 * then requires exactly one status, so a second status would fail single(). PINs are passed as
 * SHA-256 digests made by HashUtil.
 */
package com.seldedex.ma2.api

import com.seldedex.ma2.api.login.MemberStatus
import com.seldedex.ma2.stubs.server.StubServer
import com.seldedex.ma2.util.HashUtil
import com.seldedex.ma2.viewmodel.LoginViewModel
import com.seldedex.ma2.viewmodel.RegistrationViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MemberAuthTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        initializeNautilusAppForMember()
    }

    @After
    fun tearDown() = server.stop()

    private fun sha256(text: String) = HashUtil.hashString("SHA-256", text)

    /** Logs in through LoginViewModel as LoginFragment does and returns the one status. */
    private fun login(number: String, pin: String?, birthday: String?): MemberStatus {
        val viewModel = LoginViewModel(RuntimeEnvironment.getApplication())
        viewModel.memberAuth(number, pin, birthday)
        awaitUntil { viewModel.memberAuthList.value.isNotEmpty() }
        return viewModel.memberAuthList.value.single()
    }

    @Test
    fun aSeededMemberLogsInAndAWrongPinGetsTheErrorCodeInTheBody() {
        val status = login("2900000000017", sha256("1234"), "")
        assertEquals(MemberStatus("2900000000017", 0, 1, 1250, null, null), status)
        // Reads what the stub recorded: the last member_auth request's ara_member_auth_data map
        // must hold the same digest under a_pin_number. The list is read while holding its
        // monitor, so the read cannot interleave with other code that synchronizes on it.
        assertEquals(sha256("1234"), (synchronized(server.received) { server.received.last { it.first == "member_auth" } }.second["ara_member_auth_data"] as Map<*, *>)["a_pin_number"])

        // A wrong PIN still produces exactly one MemberStatus, and the failure shows only in its
        // errorCode.
        assertEquals("M401", login("2900000000017", sha256("0000"), "").errorCode)
    }

    @Test
    fun aRegisteredUserCodeLogsInWithItsPin() {
        val viewModel = RegistrationViewModel(RuntimeEnvironment.getApplication())
        viewModel.memberRegister(sha256("4321"))
        awaitUntil { viewModel.memberRegisterList.value.isNotEmpty() }
        val registered = viewModel.memberRegisterList.value.single()
        assertNotNull(registered.userCode)
        assertEquals(0, registered.memberState)

        // The new user code logs in with a null birthday, where the seeded member used an empty
        // string. The expected status has 0 where the seeded member had 1250.
        val status = login(registered.userCode!!, sha256("4321"), null)
        assertEquals(MemberStatus(registered.userCode, 0, 1, 0, null, null), status)
    }
}
