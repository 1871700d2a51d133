/*
 * Keeps the app's services running through the job scheduler. When started as a service on API 21
 * and later, it schedules itself as a periodic job. If scheduling succeeds, it starts other
 * services through ServiceManager. Each job run, and each stop of a job, calls ServiceManager
 * again to reopen those services. The job requires a network, charging and an idle device, and it
 * persists across reboots.
 */
package com.adobe.phonegap.mqtt;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class KeepJobService extends JobService {

    public static String tag = "KeepJobService";

    private JobScheduler mJobScheduler;

    public KeepJobService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e(tag, "onStartCommand.服务被创建");

        // JobScheduler exists only from Lollipop; older devices just get START_STICKY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上开启jobService
            mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The service start id becomes the job id, so a job is replaced only when the same id
            // is scheduled again.
            JobInfo.Builder builder = new JobInfo.Builder(startId, new ComponentName(getPackageName(), KeepJobService.class.getName()));

            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            // 10分钟 检查一次服务是否被干掉
            builder.setPeriodic(1 * 10 * 60 * 1000);

            // 设备充电时执行
            builder.setRequiresCharging(true);

            // A persisted job survives reboot, which needs the RECEIVE_BOOT_COMPLETED permission,
            // or schedule throws.
            builder.setPersisted(true);
            builder.setRequiresDeviceIdle(true);
            // schedule returns RESULT_SUCCESS (1) on success and RESULT_FAILURE (0) otherwise.
            if (mJobScheduler.schedule(builder.build()) > 0) {
                //任务调度成功则启动服务
                ServiceManager.openTwoService(this);
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e(tag, "onStartJob");
        ServiceManager.manufacturer();
        ServiceManager.openTwoService(this);
        // false means the work finished synchronously, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        ServiceManager.openTwoService(this);
        // false declines a retry; the periodic schedule still continues.
        return false;
    }

}
