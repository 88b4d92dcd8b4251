/*
 * STAND-IN (stubs/hosts): Firebase Cloud Messaging is a host whose token comes from
 * Google's servers, which can't be reached here. This Robolectric shadow (registered in
 * src/test/resources/robolectric.properties) stands for the host's token store: a test or the
 * start command sets the token with setToken, as FCM would hold it, and then calls the app's
 * FirebaseMessagingService.onNewToken, as FCM does. The app's code asks
 * FirebaseMessaging.getInstance().getToken() as usual and gets it. It is written in Java, in
 * FirebaseMessaging's package, because the constructor that it skips takes that package's own
 * types.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.inject.Provider;
import java.io.IOException;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
  /** The registration token that the host holds; null while it has none. */
  private static volatile String token;

  private static FirebaseMessaging instance;

  public static void setToken(String value) {
    token = value;
  }

  @Implementation
  protected static synchronized FirebaseMessaging getInstance() {
    if (instance == null) {
      instance = Shadow.newInstance(
          FirebaseMessaging.class,
          new Class<?>[] {
            FirebaseApp.class, FirebaseInstanceIdInternal.class, Provider.class, Subscriber.class,
            Metadata.class, GmsRpc.class, Executor.class, Executor.class, Executor.class
          },
          new Object[9]);
    }
    return instance;
  }

  /** The instance that getInstance hands out needs no app, executors or connection. */
  @Implementation
  protected void __constructor__(FirebaseApp app, FirebaseInstanceIdInternal iid,
      Provider<?> transportFactory, Subscriber subscriber, Metadata metadata, GmsRpc gmsRpc,
      Executor taskExecutor, Executor initExecutor, Executor fileExecutor) {}

  /** The held token, or the error that FCM gives when it has none. */
  @Implementation
  protected Task<String> getToken() {
    String held = token;
    return held != null ? Tasks.forResult(held) : Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
  }

  @Resetter
  public static synchronized void reset() {
    token = null;
    instance = null;
  }
}
