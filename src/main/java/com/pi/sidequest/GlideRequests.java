/*
 * Extends Glide's RequestManager so that every request it starts is a GlideRequest rather than a
 * plain RequestBuilder. as() is where this class builds requests. The asX, load and download
 * overrides forward to the superclass and cast, which relies on the superclass building through
 * as(). setRequestOptions wraps plain RequestOptions in GlideOptions, so the defaults it stores
 * have that type.
 */
package com.pi.sidequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * A Generated API that extends
 *{@link com.bumptech.glide.RequestManager} that adds all methods in {@link Glide} to
 * {@link com.bumptech.glide.RequestBuilder}s as a convenience.
 *
 * @see <a href="https://bumptech.github.io/glide/doc/generatedapi.html">Generated API</a>
 * @see com.bumptech.glide.RequestManager RequestManager and the method documentation for details of each method
 * @see RequestBuilder RequestBuilder and the method documentation for details of each method
 * @see GlideOptions GlideOptions and the method documentation for details of each method
 * @see GlideRequest GlideRequest and the method documentation for details of each method
 * @see Glide Glide and the method documentation for details of each method
 */
@SuppressWarnings("unused")
public class GlideRequests extends RequestManager {
  /**
   * Takes the lifecycle and the tree node that tie this manager's requests to a component's
   * lifecycle.
   */
  public GlideRequests(
      @NonNull Glide glide,
      @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode,
      @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @NonNull
  @Override
  @CheckResult
  public <ResourceType> GlideRequest<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    // Builds through GlideRequest's four-argument constructor, passing this manager and its Glide
    // instance and context.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @NonNull
  @Override
  public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // Merges the options into the manager's defaults. It is synchronized on this manager, so it
    // cannot interleave with setDefaultRequestOptions.
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @NonNull
  @Override
  public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // Replaces the defaults rather than merging into them.
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @NonNull
  @Override
  public GlideRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
    // Called for every request this manager starts, in addition to each request's own listeners.
    return (GlideRequests) super.addDefaultRequestListener(requestListener);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Bitmap> asBitmap() {
    // Requests a Bitmap result, which is static even when the source is animated.
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<GifDrawable> asGif() {
    // Requests a GifDrawable result, for animated GIF sources.
    return (GlideRequest<GifDrawable>) super.asGif();
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> asDrawable() {
    // Requests a Drawable result, the same type the load overloads below return.
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
    // Each load overload here is shorthand for asDrawable() followed by load on that request,
    // hence the GlideRequest<Drawable> type.
    return (GlideRequest<Drawable>) super.load(bitmap);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
    return (GlideRequest<Drawable>) super.load(drawable);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable Uri uri) {
    return (GlideRequest<Drawable>) super.load(uri);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable File file) {
    return (GlideRequest<Drawable>) super.load(file);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(
      @RawRes @DrawableRes @Nullable Integer resourceId) {
    // Resource id from res/raw or res/drawable, loaded as a Drawable.
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  @Deprecated
  public GlideRequest<Drawable> load(@Nullable URL url) {
    return (GlideRequest<Drawable>) super.load(url);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable byte[] model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable Object model) {
    // Catch-all for models whose type has no dedicated overload here.
    return (GlideRequest<Drawable>) super.load(model);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<File> downloadOnly() {
    // Yields the cached source File instead of a decoded image.
    return (GlideRequest<File>) super.downloadOnly();
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<File> download(@Nullable Object model) {
    // Like downloadOnly, with the model already set.
    return (GlideRequest<File>) super.download(model);
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<File> asFile() {
    // Requests the result typed as File.
    return (GlideRequest<File>) super.asFile();
  }

  @SuppressWarnings("checkstyle:AllFinalCheck")
  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // An options object that is already GlideOptions is stored as is. Otherwise a new GlideOptions
    // takes over toSet's settings through apply, so the stored defaults always have the
    // GlideOptions type.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }
}
