package com.obdetor.filesecure.model.api.response;

/**
 * The text lines of a watermark; the app reads none of them.
 */
public class WatermarkLines {
}
