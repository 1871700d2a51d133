/*
 * Follows app start: onCreate must have started KeepJobService, whose start command schedules one
 * periodic, persisted job for itself and opens the push connection; running and stopping the job
 * then return false, keep messages arriving and create no second MQTTManager.
 */
package com.example.kksafety;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.adobe.phonegap.Broker;
import com.adobe.phonegap.mqtt.KeepJobService;
import com.adobe.phonegap.mqtt.MQTTManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startKeepsThePushConnectionOpen() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a7b8c9");
        // Robolectric has already run onCreate, so the service intent is only recorded and not
        // run; the test starts the service itself from it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepJobService.class.getName(), started.getComponent().getClassName());

        KeepJobService service = Robolectric.buildService(KeepJobService.class, started).create().startCommand(0, 1).get();

        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(KeepJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());
        assertTrue(jobs.get(0).isPersisted());
        assertNotNull(Broker.publishUntilShown(app, "push.kksafety/A7B8C9", "after start"));

        // Both are given null here; under JobService rules, false from onStartJob means the work
        // is done, and false from onStopJob asks for no reschedule.
        assertFalse(service.onStartJob(null));
        assertFalse(service.onStopJob(null));
        assertNotNull(Broker.publishUntilShown(app, "push.kksafety/A7B8C9", "after the job ran"));
        // One MQTTManager: each checks its connection once on starting.
        assertEquals(1, ShadowLog.getLogsForTag(MQTTManager.TAG).stream().filter(log -> log.msg.startsWith("check mqtt connected")).count());
    }
}
