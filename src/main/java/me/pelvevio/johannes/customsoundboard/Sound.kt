/*
 * Holds one soundboard sound's settings and playback state, and can be serialized. Identity is
 * split: equals and hashCode compare only the nine constructor properties, while fade options,
 * thumbnail, color, download and playback fields live in the body and are ignored by them. The id
 * is derived on first read by hashing the name plus the creation time with SHA-256, and stays
 * fixed until recalculateId or a setter replaces it.
 */
package me.pelvevio.johannes.customsoundboard

import java.io.Serializable
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import util.HexUtils

data class Sound(
    var name: String? = null,
    var type: SourceType? = null,
    var pathOrUrl: String? = null,
    var volume: Float = 1f,
    var startTime: Int = 0,
    var stopTime: Int = 0,
    var loopCount: Int = 0,
    var position: Int = 0,
    var creationTimeMillis: Long = 0
) : Serializable {
    /**
     * Body properties are not constructor parameters, so the data class copy() and componentN
     * functions leave them out, and a copy starts with these defaults.
     */
    var thumbnailPath = ""
    var colorCode = ""

    var isFadeIn = false
    var isFadeOut = false
    var isFadeInOnPlay = false
    var isFadeOutOnPause = false
    var isFadeOutOnStop = false
    var fadeInTime = -1
    var fadeOutTime = -1
    var isDownloading = false
    var fileSize: Long = -1
    var loopsCompleted = 0
    var isPlaying = false

    // Computed lazily from the name and creation time
    var id: String? = null
        get() {
            if (field.isNullOrEmpty())
                recalculateId()
            return field
        }

    fun recalculateId() {
        val digest: MessageDigest
        val hash: ByteArray
        // Example: name "Horn" and creationTimeMillis 1000 hash the UTF-8 bytes of "Horn1000"; a
        // null name contributes the text "null".
        val nameBytes = (name + creationTimeMillis).toByteArray(StandardCharsets.UTF_8)
        try {
            digest = MessageDigest.getInstance("SHA-256")
            digest.update(nameBytes)
            hash = digest.digest()
            id = HexUtils.toHexString(hash)
        } catch (e: NoSuchAlgorithmException) {
        }
    }

    fun setId(id: Int) {
        // Stores the decimal text, so 7 becomes "7"; being non-empty, it is not replaced by the
        // hash on later reads.
        this.id = id.toString()
    }

    override fun toString(): String {
        return "Sound(name=$name, type=$type, pathOrUrl=$pathOrUrl, volume=$volume, startTime=$startTime, " +
                "stopTime=$stopTime, loopCount=$loopCount, position=$position, creationTimeMillis=$creationTimeMillis, " +
                "id=$id, thumbnailPath='$thumbnailPath', " +
                "colorCode='$colorCode', fadeIn=$isFadeIn, fadeOut=$isFadeOut, fadeInOnPlay=$isFadeInOnPlay, " +
                "fadeOutOnPause=$isFadeOutOnPause, fadeOutOnStop=$isFadeOutOnStop, fadeInTime=$fadeInTime, " +
                "fadeOutTime=$fadeOutTime, downloading=$isDownloading, fileSize=$fileSize, loopsCompleted=$loopsCompleted, " +
                "playing=$isPlaying)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Sound) return false

        if (name != other.name) return false
        if (type != other.type) return false
        if (pathOrUrl != other.pathOrUrl) return false
        if (volume != other.volume) return false
        if (startTime != other.startTime) return false
        if (stopTime != other.stopTime) return false
        if (loopCount != other.loopCount) return false
        if (position != other.position) return false
        return creationTimeMillis == other.creationTimeMillis
    }

    fun hasColorCode(): Boolean {
        // The literal text "null" counts as no color.
        return colorCode.isNotEmpty() && colorCode != "null"
    }

    fun hasThumbnailPath(): Boolean {
        return thumbnailPath.isNotEmpty()
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (pathOrUrl?.hashCode() ?: 0)
        result = 31 * result + volume.toBits()
        result = 31 * result + startTime
        result = 31 * result + stopTime
        result = 31 * result + loopCount
        result = 31 * result + position
        result = 31 * result + creationTimeMillis.hashCode()
        return result
    }

    enum class SourceType {
        FILE, URL;
    }

    companion object {
        @JvmStatic
        fun getNumberForType(type: SourceType): Int {
            // Maps each source type to a fixed integer: FILE to 0, URL to 1.
            return when (type) {
                SourceType.FILE -> 0
                SourceType.URL -> 1
            }
        }
    }
}
