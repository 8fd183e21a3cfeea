/*
 * A FileProvider subclass that adds no behavior of its own.
 */
package me.pelvevio.johannes.customsoundboard.util;

import androidx.core.content.FileProvider;

public class CustomSoundboardFileProvider extends FileProvider { }
