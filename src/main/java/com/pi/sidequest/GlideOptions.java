package com.pi.sidequest;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type: GlideRequests stores its default options as GlideOptions.
 */
public final class GlideOptions extends RequestOptions {
}
