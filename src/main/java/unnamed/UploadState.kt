package unnamed

/** Where an attached image stands: being uploaded, uploaded (id and url set), or failed. */
enum class UploadState {
    UPLOADING,
    READY,
    FAILED,
}
