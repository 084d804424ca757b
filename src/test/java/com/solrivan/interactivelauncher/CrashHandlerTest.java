/*
 * Boots home, then calls the installed default uncaught-exception handler directly to act out
 * crashes, and reads the activities it starts: a restart of home, or a mailed report when a second
 * crash follows soon after. A custom runner keeps the process alive by turning exit calls into
 * no-ops in the classes that make them. Each test saves the previous handler before boot and
 * restores it afterwards.
 */
package com.solrivan.interactivelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.solrivan.interactivelauncher.activity.SpeechActivity;
import com.solrivan.interactivelauncher.android.CrashHandler;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.Function;

/** Job 37: home's crash handler restarts home after a crash, and mails a report when a second crash follows within two minutes. */
@RunWith(CrashHandlerTest.KeepProcess.class)
public class CrashHandlerTest {

    /** Runs the tests with the process kept alive: the handler's exit calls (in SpeechActivity and HomeActivity's inner classes) do nothing. */
    public static class KeepProcess extends RobolectricTestRunner {
        public KeepProcess(Class<?> test) throws InitializationError {
            super(test);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // Keeps Robolectric's own interceptors and adds NoExit to them.
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new NoExit());
            return all;
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Robolectric rewrites calls only inside instrumented classes, so the classes holding
            // the exit calls are added here: SpeechActivity, and HomeActivity's anonymous inner
            // classes, named $1, $2 and so on, which the loop covers from $1 through $399.
            InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
            builder.addInstrumentedClass(SpeechActivity.class.getName());
            for (int i = 1; i < 400; i++) {
                builder.addInstrumentedClass(HomeActivity.class.getName() + "$" + i);
            }
            return builder.build();
        }
    }

    /** Turns Runtime.exit and System.exit into no-ops. */
    public static class NoExit extends Interceptor {
        public NoExit() {
            // Matches both exit methods by class and name, whatever their arguments.
            super(new MethodRef("java.lang.Runtime", "exit"), new MethodRef("java.lang.System", "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // exit returns void, so the call yields only the default value.
            return returnDefaultValue(signature);
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) {
            // Builds a handle that does nothing but accepts the call site's own parameters: a
            // constant null is made into a no-argument void handle, then dropArguments prepends
            // the types in type, e.g. (Runtime, int) for Runtime.exit.
            return MethodHandles.dropArguments(MethodHandles.constant(Void.class, null).asType(MethodType.methodType(void.class)), 0, type.parameterArray());
        }
    }

    /**
     * The handler in place before home boots; the boot installs the CrashHandler that crash
     * expects, and restoreHandler puts this one back.
     */
    private Thread.UncaughtExceptionHandler before;
    private Home home;

    @Before
    public void bootHome() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        home = new Home();
        // Drains the boot launches so that crash's first intent is the one the crash started.
        home.started();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** Crashes the app as an uncaught exception does; returns what it started. */
    private Intent crash(String message) {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        // Calls the handler on the test thread instead of throwing, so the test keeps running and
        // can read what was started.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException(message));
        return home.started().get(0);
    }

    private static void assertRestart(Intent restart) {
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("launched_it_self", false));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void crashRestartsHomeThenASecondCrashMailsAReport() {
        assertRestart(crash("first crash"));
        // Comes at once, inside the two-minute window, so this crash mails a report instead of
        // restarting: a SENDTO mailto intent whose text holds the message, with home finishing.
        Intent report = crash("second crash");
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        assertTrue(report.getDataString().startsWith("mailto:"));
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("second crash"));
        assertTrue(home.activity.isFinishing());
    }

    /** Only a crash within two minutes of the last one counts as a repeat. */
    @Test
    public void crashesMinutesApartEachRestartHome() {
        assertRestart(crash("first crash"));
        // Three minutes is past the two-minute window, so the next crash counts as a first one and
        // restarts home again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        assertRestart(crash("crash three minutes later"));
    }
}
