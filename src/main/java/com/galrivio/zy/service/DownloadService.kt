/*
 * Queues file downloads in a bound Android service, keeps unfinished entries in the greenDAO
 * downloading table, and moves finished ones into the cache table. downloadList holds the active
 * entries in order, and indexMap maps each entry's md5 to its list position, so every add or
 * removal is followed by refreshIndex() to keep positions valid. download() derives the md5 and
 * target path, queues the entry and starts a FileDownloader task, whose DownloadListener posts
 * DownloadEntry events on EventBus carrying the entry and its position. On completion the listener
 * fetches a thumbnail, saves a Cache row, drops the entry and posts events; on error it drops the
 * entry and its stored row.
 */
package com.galrivio.zy.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Environment
import android.os.IBinder
import com.galrivio.zy.common.MyApplication
import com.galrivio.zy.download.DownloadEntry
import com.galrivio.zy.event.DownloadCompleteEvent
import com.galrivio.zy.greendao.model.Cache
import com.galrivio.zy.greendao.model.Downloading
import com.galrivio.zy.http.AsyncHttpClient
import com.galrivio.zy.http.HttpResult
import com.galrivio.zy.http.ResponseListener
import com.galrivio.util.CommonUtils
import com.galrivio.util.MediaTool
import com.galrivio.util.Md5Utils
import com.google.android.exoplayer2.util.Log
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloader
import org.greenrobot.eventbus.EventBus
import java.io.File

class DownloadService : Service() {
    /**
     * Handed to clients by onBind(); clients reach this service instance through its service
     * field.
     */
    var binder: MyBinder = MyBinder()
    val TAG = "DownloadService"

    fun getListSize(): Int {
        return downloadList.size
    }

    var downloadList: ArrayList<Downloading> = ArrayList()

    /**
     * Holds the md5 of every entry restored or queued since onCreate(); values are only added
     * here, never removed.
     */
    val records = ArrayList<String>()
    /**
     * First assigned by refreshIndex() in onCreate(); reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var indexMap: HashMap<String, Int>
    /**
     * Both directories sit under the public Downloads directory, with thumbDir nested inside
     * downloadDir.
     */
    val downloadDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path + "/acmeapp"
    val thumbDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path + "/acmeapp/thumb"

    inner class MyBinder : Binder() {
        var service: DownloadService = this@DownloadService
    }

    // Rebuilds the md5 -> position lookup for downloadList
    fun refreshIndex() {
        Log.d(TAG, "refreshIndex()")
        indexMap = HashMap<String, Int>()
        // An empty list gives the empty range 0..-1, leaving indexMap empty. For the list [A, B]
        // the map is {A:0, B:1}; after A is removed, the rebuild gives {B:0}. If two entries share
        // an md5, the later position wins.
        for (i in 0..downloadList.size - 1) {
            var downloading = downloadList[i]
            var key = downloading.md5
            indexMap[key] = i
            Log.d(TAG, "refreshIndex() $key:$i")
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        // Every stored Downloading row is added to the list, but no task is started here; start()
        // must be called to resume one.
        var daoSession = MyApplication.getmDaoSession()
        var downloadingDao = daoSession.downloadingDao
        var temp = downloadingDao.loadAll()
        downloadList.addAll(temp)
        refreshIndex()
        // Restored entries are recorded so that download() skips names already queued.
        for (downloading in temp) {
            records.add(downloading.md5)
        }

        // Must run before any FileDownloader.getImpl() call made by download(), start() or
        // pause().
        FileDownloader.setup(this)
        Log.d(TAG, "onCreate() download list size:" + temp.size)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy()")
        // pause() writes each entry back with paused set, so the next onCreate() restores it.
        for (data in downloadList) {
            pause(data)
        }
    }

    private fun initDownloader(downloading: Downloading) {
        CommonUtils.createDirectory(thumbDir)
        CommonUtils.createDirectory(downloadDir)

        var listener = DownloadListener(downloading)
        // Limits the downloader to one network thread, so queued tasks download one after another.
        FileDownloader.getImpl().setMaxNetworkThreadCount(1)
        // The task id returned by start() is kept so that pause() and cancel() can address the
        // task later.
        downloading.taskId = FileDownloader.getImpl().create(downloading.url).setPath(downloading.path).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setListener(listener).start()
    }

    /**
     * Persists the entry with insertOrReplace so it survives a restart; downloadList and indexMap
     * are left unchanged.
     */
    fun pause(downloading: Downloading) {
        FileDownloader.getImpl().pause(downloading.taskId)
        downloading.paused = true
        downloading.speed = 0.0
        var daoSession = MyApplication.getmDaoSession()
        daoSession.downloadingDao.insertOrReplace(downloading)
    }

    /**
     * Moves the entry from the downloading table into the cache table, stamped with the current
     * time in milliseconds.
     */
    fun saveRecords(data: Downloading) {
        var downloadingDao = MyApplication.getmDaoSession().downloadingDao
        downloadingDao.delete(data)

        var cache = Cache()
        cache.fileName = data.fileName
        cache.md5 = data.md5
        cache.path = data.path
        cache.thumbPath = data.thumbPath
        cache.size = data.size
        cache.type = data.type
        cache.uid = data.uid
        cache.date = System.currentTimeMillis()

        var cacheDao = MyApplication.getmDaoSession().cacheDao
        cacheDao.insertOrReplace(cache)
    }

    /**
     * Restarts an entry without touching downloadList, indexMap or records, so the entry must
     * already be in the list; the listener reads its position with indexMap[md5]!!.
     */
    fun start(data: Downloading) {
        initDownloader(data)
    }

    fun download(data: Downloading): Boolean {
        // The md5 comes from the file name, not the URL, so two URLs with the same name share both
        // the md5 and the target path.
        data.md5 = Md5Utils.md5Hex(data.fileName)
        data.path = downloadDir + "/" + data.fileName
        // Canonical paths resolve names such as "../x" before the comparison. Because a separator
        // is appended to the base, a name that resolves to downloadDir itself is rejected as well.
        if (!isInsideDir(downloadDir, data.path)) {
            Log.e(TAG, "download() rejected file name: " + data.fileName)
            return false
        }
        // A recorded md5 is skipped while its file is still on disk or its entry is still queued.
        // If the file was deleted and the entry is gone, the same name is downloaded again.
        if (records.contains(data.md5) && (CommonUtils.fileExists(data.path) || indexMap.containsKey(data.md5))) {
            return false
        }

        // The entry is added and indexed before the task starts, so listener callbacks find its
        // position.
        downloadList.add(data)
        refreshIndex()
        initDownloader(data)
        records.add(data.md5)
        return true
    }

    private fun isInsideDir(base: String, path: String): Boolean {
        val basePath = File(base).canonicalPath
        val targetPath = File(path).canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }

    // Builds a Downloading from each raw map and queues it
    fun downloadList(list: ArrayList<MutableMap<String, Any>>) {
        Log.d(TAG, "downloadList()")

        for (map in list) {
            var downloading = Downloading()
            // Expects the keys path, name, thumbnail, type and size, with size as a numeric
            // string. A missing type or size fails its cast, and a non-numeric size throws
            // NumberFormatException. download()'s result is ignored, so rejected or duplicate
            // entries are skipped silently.
            downloading.url = map["path"] as String?
            downloading.fileName = map["name"] as String?
            downloading.thumbUrl = map["thumbnail"] as String?
            downloading.type = map["type"] as Int
            downloading.size = (map["size"] as String).toLong()

            download(downloading)
        }
    }

    fun cancel(data: Downloading) {
        Log.d(TAG, "list size:" + downloadList?.size + ",taskId:" + data.taskId)
        MyApplication.getmDaoSession().downloadingDao.delete(data)
        // A non-zero taskId is set when the task starts, so only an entry that never started skips
        // this call.
        if (data.taskId != 0)
            FileDownloader.getImpl().clear(data.taskId, data.path)
        // Throws if the entry is no longer listed, for example after an earlier cancel or
        // completion.
        var j = indexMap[data.md5]!!
        downloadList.removeAt(j)
        refreshIndex()
    }

    fun cancelList(cancelList: List<Downloading>) {
        for (i in cancelList) {
            cancel(i)
        }
    }

    inner class DownloadListener(downloading: Downloading) : FileDownloadLargeFileListener() {
        private val data = downloading

        // Callbacks still queued for an entry that was cancelled are dropped.
        override fun isInvalid() = !downloadList.contains(data)

        override fun paused(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
        }

        /**
         * The entry stays in the list until the thumbnail request answers.
         */
        override fun completed(task: BaseDownloadTask?) {
            val client = AsyncHttpClient()
            // The thumbnail is named by the md5 of its URL plus ".jpg".
            var thumbPath = thumbDir + "/" + Md5Utils.md5Hex(data.thumbUrl) + ".jpg"
            client.downloadAsync(data.thumbUrl, thumbPath, object : ResponseListener {
                override fun onResponse(result: HttpResult?) {
                    // The answer for an entry that was cancelled meanwhile is dropped too.
                    if (isInvalid()) return
                    if (result!!.success) {
                        data.thumbPath = thumbPath
                    } else {
                        Log.e(TAG, "downloadList thumbnail failed! " + data.thumbUrl)
                    }

                    var obj = DownloadEntry(16)

                    data.speed = 0.0
                    // A size of 0 is replaced by the length of the downloaded file.
                    if (data.size == 0L) {
                        var file = File(data.path)
                        data.size = file.length()
                    }
                    data.downloaded = data.size
                    obj.downloading = data
                    // The list position is read here before the entry is removed below.
                    obj.position = indexMap[data.md5]!!
                    saveRecords(data)

                    // This matches obj.position, since saveRecords() does not touch the list or
                    // the index.
                    var index = indexMap[data.md5]!!
                    Log.d(TAG, "list size:" + downloadList?.size + ",index:" + index)
                    downloadList.removeAt(index)
                    refreshIndex()
                    MediaTool.notifyMediaScannerIfExists(this@DownloadService, data.path)

                    EventBus.getDefault().post(obj)
                    EventBus.getDefault().post(DownloadCompleteEvent())
                }
            })
        }

        override fun pending(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
            // Records the task id and clears paused once the task is accepted, then posts the
            // entry at its current position.
            data.taskId = task!!.id
            val obj = DownloadEntry(21)
            data.paused = false
            obj.downloading = data
            obj.position = indexMap[data.md5]!!
            EventBus.getDefault().post(obj)
        }

        override fun progress(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
            data.downloaded = task?.largeFileSoFarBytes!!
            // The task reports its speed in KB per second; multiplying by 1024 stores bytes per
            // second.
            data.speed = task.speed * 1024.0
            val obj = DownloadEntry(20)
            obj.downloading = data
            obj.position = indexMap[data.md5]!!
            EventBus.getDefault().post(obj)
            Log.d(TAG, "speed:" + task.speed + ",largeSofar:" + task.largeFileSoFarBytes + ",sofar:" + soFarBytes)
        }

        override fun error(task: BaseDownloadTask?, throwable: Throwable?) {
            //根据md5找到对应的下载中，删除
            var index = indexMap[data.md5]!!
            downloadList.removeAt(index)
            var downloadingDao = MyApplication.getmDaoSession().downloadingDao
            downloadingDao.delete(data)
            refreshIndex()

            val obj = DownloadEntry(17)
            data.paused = true
            obj.downloading = data
            EventBus.getDefault().post(obj)
        }

        override fun warn(task: BaseDownloadTask?) {
        }
    }
}
