/*
 * Thin wrappers over AudioAttributes.Builder: create a builder, set content type and usage, then
 * build. Each setter returns the same builder, so calls chain and the builder is changed in place.
 */
package compat

import android.media.AudioAttributes

/** Builds platform AudioAttributes step by step. */
object AudioAttributesHelper {
    fun newBuilder(): AudioAttributes.Builder = AudioAttributes.Builder()
    fun setContentType(builder: AudioAttributes.Builder, type: Int): AudioAttributes.Builder = builder.setContentType(type)
    fun setUsage(builder: AudioAttributes.Builder, usage: Int): AudioAttributes.Builder = builder.setUsage(usage)
    fun build(builder: AudioAttributes.Builder): AudioAttributes = builder.build()
}
