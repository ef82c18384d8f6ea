/*
 * Holds the state for choosing a template and a set of photos or videos: the chosen template, the
 * selection in progress and the confirmed selection, and the set of downloading templates, kept as
 * LiveData for observers. Lists come from Constants.BASE_URL through BaseViewModel's request, and
 * each call names its server action in the query map. downloadMaterial fills an empty selection
 * with downloaded default materials. Two Pager builders stream recommended pictures and templates
 * in pages of 30, keyed by item offset. packetResources packs the confirmed selection, or the
 * default list when that is empty, into a zip of local images plus a data.json manifest.
 */
package com.quavovo.hsing.ui.recorded.material

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.Pager
import androidx.paging.cachedIn
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.file.FileHashUtil
import com.quavovo.hsing.lib.compress.CompressHelper
import com.quavovo.hsing.model.DefaultMaterial
import com.quavovo.hsing.model.Photo
import com.quavovo.hsing.model.RecMaterial
import com.quavovo.hsing.model.Template
import com.quavovo.hsing.model.UploadRes
import com.quavovo.hsing.model.UploadResItem
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.FileUtil
import com.quavovo.hsing.utils.Md5Util
import com.quavovo.hsing.utils.http.HttpUtils.HttpMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileWriter

class MaterialViewModel : BaseViewModel() {
    /**
     * 当前选择的模板类型
     */
    var selectedType: Int = 0
    /**
     * 当前选择的模板
     */
    val currentTemplate = MutableLiveData<Template?>()

    /**
     * The template the user tapped last while it was still downloading: when its download ends,
     * it becomes the selected one only if it is still this id (0 = none).
     */
    var pendingTemplateId: Int = 0
    /**
     * 正在下载的模板
     */
    val downloadingTemplate = MutableLiveData<MutableSet<Template>?>(hashSetOf())
    /**
     * 默认图片列表
     */
    val defaultMaterialList = arrayListOf<DefaultMaterial>()

    var refreshEnabled = true

    /**
     * 已选择的默认图片列表
     */
    val pickedPhotos = MutableLiveData<ArrayList<SelectedPhoto>>(arrayListOf())

    /**
     * The selection being made in the material picker; copied to selectedPhoto when the user
     * confirms it.
     */
    val tempSelectedPhoto = MutableLiveData<ArrayList<SelectedPhoto>>(arrayListOf())

    /**
     * 已选择的图片
     */
    val selectedPhoto = MutableLiveData<ArrayList<SelectedPhoto>>(arrayListOf())

    /**
     * True while selectedPhoto holds only the default materials downloadMaterial filled in (the
     * user has not confirmed a pick of their own): the picker then starts from an empty selection.
     */
    private var selecting = false

    /**
     * Reports the flag that downloadMaterial sets after filling an empty selectedPhoto with
     * default materials; setSelecting is the only other place that writes it.
     */
    fun shouldResetSelection(): Boolean = selecting

    fun setSelecting(selecting: Boolean) {
        this.selecting = selecting
    }

    private val userAlbumData = MutableLiveData<Resource<List<Photo>>>()

    val userAlbum: LiveData<Resource<List<Photo>>> = userAlbumData

    private val defaultMaterialResult = MutableLiveData<Resource<List<DefaultMaterial>>>()

    private val templateResult = MutableLiveData<Resource<List<Template>>>()

    /**
     * Keeps one downloadMaterial run live at a time: each call cancels the job stored here before
     * it starts a new one.
     */
    private var downloadJob: Job? = null

    /**
     * 获取默认图片 存储 下载 记录文件夹路径
     */
    fun downloadMaterial(materialId: Int) {
        // Cancelling the previous run also stops its async downloads, which are children of that
        // launch, so a stale run cannot add to selectedPhoto.
        downloadJob?.cancel()
        downloadJob = viewModelScope.launch {
            // Set before the request, so the template changes even when the picture list fails;
            // unlike selectTemplate, a null default clears currentTemplate.
            currentTemplate.value = MaterialResManager.getDefaultTemplate(materialId)
            val materialList =
                request<List<DefaultMaterial>>(
                    Constants.BASE_URL,
                    HttpMethod.GET,
                    hashMapOf(
                        "action" to "SongTemplate.getDefaultPictureList",
                    ),
                    object : TypeToken<List<DefaultMaterial>>() {}.type
                ).data

            // A failed request or an empty list leaves defaultMaterialList and the selection
            // untouched.
            if (materialList.isNullOrEmpty()) return@launch
            defaultMaterialList.clear()
            defaultMaterialList.addAll(materialList!!)

            // This is the same list instance held by selectedPhoto, so addAll below changes it in
            // place.
            val selectedList = selectedPhoto.value!!

            // 只保留下载成功的素材，总数不超过 9 个
            val downloadResult = materialList.map {
                // Every download starts before any is awaited, so they run at once, and awaiting
                // in list order keeps the server's order. Null results are dropped, then the list
                // is cut to 9 minus the current selection size; for example, 12 successes with
                // nothing selected keep the first 9.
                it to async {
                    val file = MaterialResManager.downloadOfficialTemplate(it.path)
                    file
                }
            }.map { it.first to it.second.await() }
                .filterNot { it.second == null }
                .let { it.subList(0, (9 - selectedList.size).coerceAtMost(it.size)) }
            // A downloaded .mp4 carries its absolute path and any other file carries a file Uri.
            // Both keep the material's server path as dataPath, which packetResources writes to
            // the manifest for entries that are not type 2.
            val list = downloadResult.map {
                val photo = it.second
                val path = photo!!.path
                val dataPath = it.first.path
                if (path.endsWith(".mp4")) {
                    SelectedPhoto(1, 0L, null, null, photo.absolutePath, null, dataPath)
                } else {
                    SelectedPhoto(1, 0L, null, null, null, Uri.fromFile(photo), dataPath)
                }
            }
            // Defaults are applied only when nothing is selected yet, so an existing pick is never
            // replaced; reassigning the same list tells observers about the change made in place.
            if (selectedList.isEmpty()) {
                selectedList.addAll(list)
                selecting = true
                selectedPhoto.value = selectedList
            }
        }
    }

    /**
     * Each call builds a new Pager whose flow is cached in viewModelScope, so separate calls do
     * not share loaded pages.
     */
    fun getRecPager(): Flow<PagingData<RecMaterial>> {
        return Pager(
            config = PagingConfig(pageSize = 30, enablePlaceholders = true),
            initialKey = 0,
            pagingSourceFactory = {
                object : PagingSource<Int, RecMaterial>() {
                    // A refresh starts again from offset 0.
                    override fun getRefreshKey(state: PagingState<Int, RecMaterial>): Int? = null

                    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, RecMaterial> {
                        return try {
                            // Keys are item offsets: the first load uses 0, and each later key is
                            // the previous start plus the number of items received.
                            val start = params.key ?: 0
                            val result =
                                request<List<RecMaterial>>(
                                    Constants.BASE_URL,
                                    HttpMethod.GET,
                                    hashMapOf(
                                        "action" to "SongTemplate.getSystemPictureList",
                                        "start" to start,
                                        "length" to 30,
                                    ),
                                    object : TypeToken<List<RecMaterial>>() {}.type
                                )
                            // Turning an error Resource into an exception sends it to the catch
                            // below, so the pager receives LoadResult.Error instead of a page.
                            if (result.isError) {
                                throw IllegalStateException()
                            }
                            val data = result.data!!
                            // Despite its name, this value fills the Page's nextKey slot. For
                            // example, start 30 with 30 items gives next key 60. Only an empty
                            // page ends paging, so a short last page costs one more request.
                            val prevKey =
                                if (data.isEmpty()) {
                                    null
                                } else {
                                    start + data.size
                                }
                            // No previous key is given, so pages are only appended after the
                            // first.
                            LoadResult.Page(data, null, prevKey)
                        } catch (e: Exception) {
                            LoadResult.Error(e)
                        }
                    }
                }
            }
        ).flow.cachedIn(viewModelScope)
    }


    /**
     * Uses the same offset paging as getRecPager, filtered by templateType and sent with
     * maxVersion 1.
     */
    fun getTemplatePager(templateType: Int): Flow<PagingData<Template>> {
        return Pager(
            config = PagingConfig(pageSize = 30, enablePlaceholders = true),
            initialKey = 0,
            pagingSourceFactory = {
                object : PagingSource<Int, Template>() {
                    // A refresh starts again from offset 0.
                    override fun getRefreshKey(state: PagingState<Int, Template>): Int? = null

                    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Template> {
                        return try {
                            val start = params.key ?: 0
                            val result =
                                request<List<Template>>(
                                    Constants.BASE_URL,
                                    HttpMethod.GET,
                                    hashMapOf(
                                        "action" to "SongTemplate.getTemplateList",
                                        "start" to start,
                                        "type" to templateType,
                                        "length" to 30,
                                        "maxVersion" to 1,
                                    ),
                                    object : TypeToken<List<Template>>() {}.type
                                )
                            if (result.isError) {
                                throw IllegalStateException()
                            }
                            val data = result.data!!
                            // Each template's mvTemplate is loaded from its path before the page
                            // is returned; an exception here fails the whole page through the
                            // catch.
                            data.forEach { it.mvTemplate = MaterialResManager.loadMvTemplate(it.path) }
                            val nextKey =
                                if (data.isEmpty()) {
                                    null
                                } else {
                                    start + data.size
                                }
                            LoadResult.Page(data, null, nextKey)
                        } catch (e: Exception) {
                            LoadResult.Error(e)
                        }
                    }
                }
            }
        ).flow.cachedIn(viewModelScope)
    }

    /**
     * Selects the default template of a type (MaterialResManager's cached list), when one is known.
     */
    fun selectTemplate(type: Int) {
        viewModelScope.launch {
            // A null default leaves currentTemplate unchanged.
            MaterialResManager.getDefaultTemplate(type)?.let { currentTemplate.value = it }
        }
    }

    /**
     * Returns 0 when no template is selected.
     */
    fun selectedTemplateId(): Int = currentTemplate.value?.id ?: 0

    fun getUserAlbum() {
        viewModelScope.launch {
            val r = request<List<Photo>>(
                Constants.BASE_URL,
                HttpMethod.GET,
                hashMapOf("action" to "GetAlbumPhoto", "selfUid" to HSingApplication.getContext().uid),
                object : TypeToken<List<Photo>>() {}.type
            )
            // postValue hands the Resource, whether success or error, to observers of userAlbum,
            // and can be called from any thread.
            userAlbumData.postValue(r)
        }
    }

    fun isDownloading(templateId: Int): Boolean {
        // Matches by id, so another Template instance with the same id counts as downloading.
        // downloadingTemplate starts as an empty set and must not be set to null, or this throws.
        return downloadingTemplate.value!!.any { it.id == templateId }
    }

    /**
     * Runs on the IO dispatcher. Returns true only when the zip was written and renamed to
     * <packetId>.zip under Constants.DOWNLOAD_DIR; a failed zip or any exception returns false.
     */
    suspend fun packetResources(packetId: Long) = withContext(Dispatchers.IO) {
        var jsonFile: File? = null
        try {
            val files = ArrayList<File>()
            val uploadResItems = ArrayList<UploadResItem>()
            val resources = selectedPhoto.value!!
            val uploadResources = arrayListOf<SelectedPhoto>()
            jsonFile = File(FileUtil.getTemplateDirectory() + "/data.json")
            uploadResources.addAll(resources)
            // With no selection, each default material is packed as a type 1 entry, passing its
            // duration as the second constructor argument and its server path as dataPath.
            if (uploadResources.isEmpty()) {
                defaultMaterialList.forEach {
                    uploadResources.add(SelectedPhoto(1, it.duration, null, null, null, null, it.path))
                }
            }
            uploadResources.forEach {
                // Only type 2 entries are shipped as files inside the zip; the others are
                // referenced in the manifest by their dataPath.
                if (it.type == 2) {
                    var imageFile = File(it.path!!)
                    // Images over 512000 bytes are recompressed with a 500 KB limit into
                    // cacheDir/compress, under a name built from the uid and the current time. A
                    // null result from compress throws and makes the method return false.
                    if (imageFile.length() > 512000) {
                        val compressor = CompressHelper.Builder().apply {
                            setMaxSizeKb(500)
                            setFileName("user${HSingApplication.getContext().uid}_${System.currentTimeMillis()}")
                            setDirectory(File(HSingApplication.getContext().cacheDir, "compress").absolutePath)
                        }.build()
                        imageFile = compressor.compress(HSingApplication.getContext(), imageFile)!!
                    }
                    files.add(imageFile)
                    // A local image is described by its file name, with a zero time and a zero
                    // third field.
                    uploadResItems.add(
                        UploadResItem(
                            true,
                            0L,
                            0,
                            imageFile.name
                        )
                    )
                } else {
                    // The third field is 0 when dateAdded is 0 and 1 otherwise.
                    uploadResItems.add(
                        UploadResItem(
                            false,
                            it.dateAdded,
                            if (it.dateAdded == 0L) 0 else 1,
                            it.dataPath!!.uriPath()
                        )
                    )
                }
            }

            // The checksum is the MD5 of the items serialized as JSON with a fixed suffix
            // appended, and it travels with them in UploadRes.
            val resMd5 = Md5Util.md5(Gson().toJson(uploadResItems) + "resMd5Tail")
            val json = Gson().toJson(UploadRes(uploadResItems, resMd5))

            // data.json is written to the template directory and zipped with the images; the
            // finally block deletes it whatever the outcome.
            FileWriter(jsonFile).use {
                it.write(json)
            }

            files.add(jsonFile)

            // Zipping writes to a .temp name first, so <packetId>.zip appears only once the
            // archive is complete.
            var tempZipFile = File(Constants.DOWNLOAD_DIR + "$packetId.zip" + ".temp")

            if (FileHashUtil.zipFiles(files, tempZipFile.absolutePath, false)) {
                val zipFile: File = File(Constants.DOWNLOAD_DIR + "$packetId.zip")

                // The result is the boolean returned by renameTo.
                return@withContext tempZipFile.renameTo(zipFile)
            } else {
                return@withContext false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            try {
                jsonFile?.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
