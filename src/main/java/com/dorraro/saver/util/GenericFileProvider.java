/*
 * Subclasses FileProvider without adding or overriding anything.
 */
package com.dorraro.saver.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
