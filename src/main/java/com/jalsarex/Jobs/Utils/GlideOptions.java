/*
 * An empty RequestOptions subclass that adds nothing and behaves exactly like RequestOptions.
 */
package com.jalsarex.Jobs.Utils;

import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions {
}
