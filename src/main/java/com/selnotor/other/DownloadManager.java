/*
 * Tracks downloads in two synchronized lists: activeTasks holds running tasks and tasks waiting
 * for a slot, pausedTasks holds stopped ones, and DownloadTaskData persists each task's status and
 * progress so the constructor can rebuild both lists. New, resumed and promoted tasks start only
 * while fewer than three are running, counted as active tasks not marked waiting. Adding,
 * resuming, pausing, completing and deleting move tasks between the lists, and when a slot frees
 * startNextTask promotes the first waiting task. Each change is announced by broadcastTaskStatus
 * as an intent with a type code; the static helpers give other package classes access to the
 * private steps.
 */
package com.selnotor.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selnotor.appdownload.DownloadReceiver;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager
{
    /**
     * Running and waiting tasks in the order added; startNextTask walks this order, so the oldest
     * waiting task starts first.
     */
    private List<DownloadTask> activeTasks; 

    /**
     * Stopped tasks; a paused entry is a new DownloadTask object, not the one that ran, so lookups
     * here go by URL.
     */
    private List<DownloadTask> pausedTasks; 

    Context context;

    /**
     * Makes the download directory if missing, then restores persisted tasks; restoring can
     * already start downloads and send broadcasts from inside the constructor.
     */
    public DownloadManager(Context context)
    {
        File dir = new File(DownloadTaskData.downloadDir);
        if (!dir.isDirectory())
        {
            dir.mkdirs();
        }
        this.context = context;
        activeTasks = Collections.synchronizedList(new LinkedList<DownloadTask>()); 
        pausedTasks = Collections.synchronizedList(new LinkedList<DownloadTask>()); 
        restoreTasks();
    }

    /**
     * 删除任务记录
     * @param task
     * @return void
     */
    private void removeTask(DownloadTask task)
    {
        // Drops the persisted record and the active entry, but neither stops the task nor starts a
        // waiting one; onTaskCompleted calls startNextTask itself.
        DownloadTaskData.remove(context,task.getUrl());
        activeTasks.remove(task);
    }

    /**
     * Extras depend on the type: 0 and 3 send size and progress as strings, 1 sends the size
     * unconverted, 5 and 6 send the waiting flag, 99 sends error code and text only for a non-zero
     * code, and 2 or any other type sends just type and URL. In this class pause uses 3,
     * completion 1, deletion 4, resume and promotion 5, new and restored tasks 6.
     */
    final void broadcastTaskStatus(int type, DownloadTask task, int errorCode)
    {
        Intent intent = new Intent(DownloadReceiver.downloadAction);
        intent.putExtra("type", type);
        intent.putExtra("file_url", task.getUrl());
        switch (type)
        {
        case 3:
            intent.putExtra("file_size", ""
                            + task.getFileSize());
            intent.putExtra("progress_progress", ""
                            + task.getProgress());
            break;
        case 0:
            intent.putExtra("file_size", ""
                            + task.getFileSize());
            intent.putExtra("progress_progress", ""
                            + task.getProgress());
            break;
        case 5:
        case 6:
            intent.putExtra("is_waiting", task.isWaiting());
            break;
        case 99:
            if (errorCode != 0)
            {
                intent.putExtra("error_code", errorCode);
                intent.putExtra("error_info", DownloadTask.getErrorInfo(context,
                                errorCode));
            }
            break;
        case 1:
            intent.putExtra("file_size", task.getFileSize());
            break;
        case 2:
        default:
            break;
        }
        context.sendBroadcast(intent);
    }

    /**
     * 删除任务。
     * @param task
     * @param isActive true表示正在下载
     * @return void
     */
    private synchronized void deleteTask(DownloadTask task, boolean isActive)
    {
        Logger.debug("Downloader", "DeleteTask: " + task.getName() + "; isWating:" + !isActive);
        String url = task.getUrl();
        String path = task.getFilePath();
        // The deletion is broadcast and the record removed before the task is stopped; only an
        // active task frees a slot, so startNextTask runs only then, and the file at the task's
        // path is deleted last.
        notifyTaskStatus(4, task);
        DownloadTaskData.remove(context,url);
        task.stop();
        if (isActive)
        {
            activeTasks.remove(task);
            startNextTask();
        }
        else
        {
            pausedTasks.remove(task);
        }
        File file = new File(path);
        if (file.exists())
        {
            file.delete();
        }
    }

    /**
     * Package-level entry points that take the manager explicitly and forward to its private
     * methods; sendStatus broadcasts with error code 0.
     */
    static void sendStatus(DownloadManager manager, int type, DownloadTask task)
    {
        manager.notifyTaskStatus(type, task);
    }

    static void removeTaskOf(DownloadManager manager, DownloadTask task)
    {
        manager.removeTask(task);
    }

    static void verifyTaskFileOf(DownloadManager manager, DownloadTask task, boolean flag)
    {
        manager.verifyTaskFile(task, flag);
    }

    static void pauseTaskOf(DownloadManager manager, DownloadTask task)
    {
        manager.pauseTask(task);
    }

    static void completeTaskOf(DownloadManager manager, DownloadTask task)
    {
        manager.onTaskCompleted(task);
    }

    /**
     * 通告下载状态的改变
     * @param type 状态类型
     * @param task
     * @return void
     */
    private void notifyTaskStatus(int type, DownloadTask task)
    {
        broadcastTaskStatus(type, task, 0);
    }

    /**
     * 创建一个任务
     * 
     * @param downloadUrl
     *            下载地址
     * @param name
     *            任务名称
     * @return
     * @throws MalformedURLException 
     */
    private DownloadTask createTask(String downloadUrl, String name) throws MalformedURLException
    {
        // Each task gets its own DownloadStatusListener bound to this manager and saves under the
        // path from DownloadTaskData.getSavePath.
        DownloadStatusListener listener = new DownloadStatusListener(this);
        return new DownloadTask(context, downloadUrl, DownloadTaskData.getSavePath(context), 
        				name, listener);
    }

    /**
     * 下载任务完成。从activeTasks中删除该任务， 并startNextTask.
     * 
     * @param task
     * @return void
     */
    private synchronized void onTaskCompleted(DownloadTask task)
    {
        // The contains check makes completion act once: a task already removed by pause or delete,
        // or a repeated call, broadcasts nothing and starts nothing.
        if (activeTasks.contains(task))
        {
            Logger.debug("Downloader", "TaskCompleted: " + task.getName());
            notifyTaskStatus(1, task);
            removeTask(task);
            startNextTask();
        }
    }

    // 判断文件是否已经存在
    private void verifyTaskFile(DownloadTask task, boolean flag)
    {
        if (((new File(task.getFilePath())).isFile()))
        {
        }
    }

    /**
     * 当前正在下载（非等待中）的任务数
     * @return 数量
     */
    private synchronized int countActiveTasks()
    {
        // Waiting tasks share the list but hold no slot, so five active tasks with two waiting
        // count as 3.
        int totalActiveTasks = 0;
        for (Iterator<DownloadTask> iterator = activeTasks.iterator(); iterator
                        .hasNext();)
        {
            DownloadTask task = iterator.next();
            if (!task.isWaiting())
            {
                totalActiveTasks++;
            }
        }
        return totalActiveTasks;
    }

    /**
     * 参数task加入到activeTasks中。
     * 若当前下载任务个数小于3, task的waiting属性为false表示立即启动下载。
     * 否则task的waiting属性为true表示不立即启动下载。
     * @param task
     * @return void
     */
    private synchronized void queueTask(DownloadTask task)
    {
        // A URL already running, waiting or paused is ignored without a broadcast, so adding the
        // same download twice keeps one task.
        if (!isTaskExists(task.getUrl()))
        {
            // With two running the task starts at once; with three it is marked and persisted as
            // waiting, and still joins activeTasks so startNextTask can find it.
            if (countActiveTasks() < 3)
            {
              //开始下载，waiting属性为false表示立即启动下载
                task.start(task.getUrl(), false,
                                new Object[0]);
                task.setWaiting(false);
            }
            else
            {
                DownloadTaskData.setWaiting(context , task.getUrl(), task.getName());
                task.setWaiting(true);
            }	
            activeTasks.add(task);
            notifyTaskStatus(6, task);
            Logger.debug("Downloader", "AddTask: " + task.getName() + "; isWaiting:"
                            + task.isWaiting());
        }
    }

    /**
     * 从DownloadTaskData恢复任务，并加入activeTasks或pausedTasks。
     * @return void
     */
    private void restoreTasks()
    {
        // Persisted status decides placement: "pause" goes to pausedTasks with no broadcast,
        // "waiting" joins activeTasks unstarted, and any other status joins activeTasks and starts
        // at once, with no count of running tasks.
        List<DownloadTaskData.TaskInfo> downLoadTaskList = DownloadTaskData.getTasks(context);
        for (Iterator<DownloadTaskData.TaskInfo> iterator = downLoadTaskList.iterator(); iterator.hasNext();)
        {
            DownloadTaskData.TaskInfo taskInfo = iterator.next();
            DownloadTask task = null;
			try {
				task = createTask(taskInfo.url, taskInfo.name);
			} catch (MalformedURLException e) {
				
				e.printStackTrace();
			}
            String status = DownloadTaskData.getStatus(context,taskInfo.url);
            String progress = DownloadTaskData.getProgress(context,
                            taskInfo.url);
            // A stored progress string is parsed as a float and set before placement, so a
            // restored task keeps its progress value.
            if(!"".equals(progress) && progress != null){
                task.setProgress(Float.parseFloat(progress));
            }
            if ("pause".equals(status))
            {
                pausedTasks.add(task);
            }
            else if ("waiting".equals(status))
            {
                activeTasks.add(task);
                task.setWaiting(true);
                notifyTaskStatus(6, task);
            }
            else
            {
                activeTasks.add(task);
                task.setWaiting(false);
                notifyTaskStatus(6, task);
                task.start(task.getUrl(), false, new Object[0]);
            }
        }
    }

    public void refreshTasks()
    {
        if (activeTasks == null || activeTasks.size() <= 0)
            return;
    }

    /**
     * 暂停下载任务
     * 
     * @param task
     *            停止下载的任务
     */
    private synchronized void pauseTask(DownloadTask task)
    {
        Logger.debug("Downloader", "PauseTask: " + task.getName());
        String url = task.getUrl();
        String name = task.getName();
        // The task is stopped first, so the pause is broadcast and stored with the same progress.
        task.stop();
        float progress = task.getProgress();
        notifyTaskStatus(3, task);
        DownloadTask pausedTask = null;
        try
        {
            // The stopped object leaves activeTasks before startNextTask so its slot counts as
            // free; pausedTasks gets a new task with the same URL, name and progress, and a later
            // resume starts that new object.
            activeTasks.remove(task);
            startNextTask();
			pausedTask = createTask(url, name);
			pausedTask.setProgress(progress);
            addPausedTask(pausedTask);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 启动下一个下载任务。 activeTasks中的task的waiting属性为false表示立即启动下载的任务。
     */
    private synchronized void startNextTask()
    {
        // Promotes at most one task per call, the first waiting one, and only while fewer than
        // three run; it is persisted as started and broadcast with type 5.
        for (DownloadTask task : activeTasks)
        {
            if (!task.isWaiting() || countActiveTasks() >= 3)
            	continue;
            Logger.debug("Downloader", "NextTask: " + task.getName());
            task.setWaiting(false);
            task.start(task.getUrl(), false, new Object[0]);
            DownloadTaskData.setStarted(context,task.getUrl(), task.getName());
            notifyTaskStatus(5, task);
            break;
        }
    }

    /**
     * 将task从pausedTasks中删去， 如果当前下载数小于3，
     * 启动下载，并加入到activeTasks中；否则不启动下载，也加入到activeTasks中。 
     * 同时更新DownloadTaskData中对应db的状态。
     */
    private synchronized void resumeTask(DownloadTask task)
    {
        Logger.debug("Downloader", "ContinueTask: " + task.getName());
        if (task != null)
        {
            pausedTasks.remove(task);
            // Started or waiting, the task returns to activeTasks with its persisted status
            // matching, and the type 5 broadcast goes out either way.
            if (countActiveTasks() < 3)
            {
                task.setWaiting(false);
                task.start(task.getUrl(), false, new Object[0]);
                enqueueActiveTask(task);
            }
            else
            {
                task.setWaiting(true);
                enqueueWaitingTask(task);
            }
            notifyTaskStatus(5, task);
        }
    }

    /**
     * DownloadTaskData中url、taskName对应db的状态设为“start"，并add进activeTasks
     */
    private void enqueueActiveTask(DownloadTask task)
    {
        activeTasks.add(task);
        DownloadTaskData.setStarted(context, task.getUrl(), task.getName());
    }

    /**
     * DownloadTaskData中url、taskName对应db的状态设为“waiting"
     */
    private void enqueueWaitingTask(DownloadTask task)
    {
        activeTasks.add(task);
        DownloadTaskData.setWaiting(context, task.getUrl(), task.getName());
    }

    /**
     * DownloadTaskData中url、size对应db的状态设为“pause"
     */
    private void addPausedTask(DownloadTask task)
    {
        pausedTasks.add(task);
        // Progress is stored in string form, which restoreTasks parses back with Float.parseFloat.
        DownloadTaskData.setPaused(context,task.getUrl(),String.valueOf(task.getProgress()));
    }

    
    // 暂停指定地址的下载任务
    public synchronized void pauseTaskByUrl(String url)
    {
        // Pauses the first running or waiting task with this URL; an empty or null URL matches
        // nothing. The break right after pauseTask matters, since pauseTask removes the task from
        // the list being iterated.
        for (Iterator<DownloadTask> iterator = activeTasks.iterator(); iterator.hasNext();)
        {
            DownloadTask task = iterator.next();
            if (!TextUtils.isEmpty(url))
            {
                if (task != null && task.getUrl().equals(url))
                {
                    pauseTask(task);
                    break;
                }
            }
        }
    }

    /**
     * 添加下载任务
     * 
     * @param downloadUrl
     *            下载地址
     * @param name
     *            任务名称
     */
    public synchronized void addTask(String downloadUrl, String name)
    {
    	try {
			// A malformed URL is printed and nothing is added or broadcast.
			DownloadTask task = createTask(downloadUrl, name);
			queueTask(task);
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
		}
    }

    /**
     * 暂停全部下载任务
     */
    public synchronized void pauseAllTasks()
    {
        // pauseTask removes the task from activeTasks, so iterate over a copy
        for (DownloadTask task : new ArrayList<DownloadTask>(activeTasks))
        {
            pauseTask(task);
        }
    }

    /**
     * 
     * @param url
     *            继续下载的地址
     */
    public synchronized void resumeTaskByUrl(String url)
    {
        // Only paused tasks can be resumed; an active or unknown URL does nothing.
        for (Iterator<DownloadTask> iterator = pausedTasks.iterator(); iterator.hasNext();)
        {
            DownloadTask task = iterator.next();
            if (task.getUrl().equals(url))
            {
                resumeTask(task);
                break;
            }
        }
    }

    /**
     * 撤销任务
     * 
     * @param url
     *            撤销的任务
     */
    public synchronized void deleteTaskByUrl(String url)
    {
        // Both lists are searched because a URL may be active or paused; each break stops
        // iterating a list deleteTask has just changed.
        for (Iterator<DownloadTask> iterator = activeTasks
                        .iterator(); iterator.hasNext();)
        {
            DownloadTask task = iterator.next();
            if (task.getUrl().equals(url))
            {
                deleteTask(task, true);
                break;
            }
        }

        for (Iterator<DownloadTask> iterator = pausedTasks
                        .iterator(); iterator.hasNext();)
        {
            DownloadTask pausedTask = iterator.next();
            if (pausedTask.getUrl().equals(url))
            {
                deleteTask(pausedTask, false);
                break;
            }
        }
    }

    /**
     * 判断任务是否在执行中、等待中或已暂停
     * 
     * @param url
     *            checkUrl
     * @return
     */
    public synchronized boolean isTaskExists(String url)
    {
        for (Iterator<DownloadTask> iterator = activeTasks
                        .iterator(); iterator.hasNext();)
        {
            DownloadTask task = iterator
                            .next();
            if (task.getUrl().equals(url))
            {
                return true;
            }
        }

        for (Iterator<DownloadTask> iterator = pausedTasks
                        .iterator(); iterator.hasNext();)
        {
            DownloadTask pausedTask = iterator
                            .next();
            if (pausedTask.getUrl().equals(url))
            {
                return true;
            }
        }

        return false;
    }

}
