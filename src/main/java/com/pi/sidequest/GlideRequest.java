/*
 * Extends Glide's RequestBuilder so that every chained option call returns a GlideRequest with the
 * same TranscodeType instead of the base builder type, keeping call chains typed to the end. Each
 * override forwards to the superclass and casts the result. The cast relies on the superclass
 * handing back this request or a copy of it, so the runtime class stays GlideRequest.
 * GlideRequests.as creates instances through the four-argument constructor, and
 * getDownloadOnlyRequest makes a File-typed copy through the two-argument one. Per @CheckResult,
 * the returned request is the one to keep using.
 */
package com.pi.sidequest;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * A generated {@link RequestBuilder} for
 * use in Generated API that extends
 * {@link com.bumptech.glide.request.BaseRequestOptions}.
 * It adds all methods from {@link RequestOptions} to {@link RequestBuilder} as a convenience.
 *
 * @see RequestBuilder RequestOptions and the method documentation for details of each method
 */
@SuppressWarnings("unused")
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Copies another builder's state under a new result class. getDownloadOnlyRequest uses it to
   * turn this request into one that produces a File.
   */
  GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Called by GlideRequests.as, which passes its Glide instance, itself as the request manager,
   * and its context.
   */
  GlideRequest(
      @NonNull Glide glide,
      @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @CheckResult
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // Keeps this request's settings but targets File, then applies the library's download-only
    // options. The apply override below keeps the result typed as GlideRequest<File>.
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    // Scales the target size before loading. Glide expects a value between 0 and 1; for example,
    // 0.5 halves both sides.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(
          boolean flag) {
    // Picks which executor pool runs source loading; the flag is forwarded unchanged.
    return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
    // With true, the load only looks in the caches and fails instead of fetching from the source.
    return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    // Chooses which of the original data and the decoded resource get written to the disk cache.
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
    // Shown while the load is running. This Drawable form and the resource-id form below are two
    // ways of giving it.
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
    // Shown when the model passed to load is null.
    return (GlideRequest<TranscodeType>) super.fallback(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.fallback(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
    // Shown when the load fails. The error overload taking a RequestBuilder further down starts a
    // whole fallback load instead.
    return (GlideRequest<TranscodeType>) super.error(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
    // Theme used when resolving drawable resource ids for this request.
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    // With true, the result is neither read from nor written to the memory cache.
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Fixes the target size in pixels, instead of taking it from the target view.
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> override(int size) {
    // Square form: override(100) asks for the same size as override(100, 100).
    return (GlideRequest<TranscodeType>) super.override(size);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> signature(@NonNull Key key) {
    // The key becomes part of the cache keys, so changing it makes earlier cached results miss.
    return (GlideRequest<TranscodeType>) super.signature(key);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
    // Stores an arbitrary typed option. The type parameter Y ties the value's type to the option's
    // type.
    return (GlideRequest<TranscodeType>) super.set(option, y);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> decode(@NonNull Class<?> clazz) {
    return (GlideRequest<TranscodeType>) super.decode(clazz);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
    // Format and quality used when Glide encodes bitmaps for the disk cache. Quality follows
    // Bitmap.compress, from 0 to 100.
    return (GlideRequest<TranscodeType>) super.encodeFormat(format);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> encodeQuality(int quality) {
    return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
    // For video models, picks the frame at this time, given in microseconds.
    return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
    // Preferred decode configuration, for example DecodeFormat.PREFER_RGB_565 to use fewer bytes
    // per pixel.
    return (GlideRequest<TranscodeType>) super.format(format);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    // Keeps decoding out of hardware bitmaps, whose pixels the app cannot read or draw into a
    // software Canvas.
    return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> downsample(
          @NonNull DownsampleStrategy strategy) {
    // Decides how the source image is scaled down while it is being decoded.
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> timeout(int timeout) {
    // Load timeout in milliseconds, forwarded unchanged.
    return (GlideRequest<TranscodeType>) super.timeout(timeout);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("checkstyle:AllFinalCheck")
  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    // The optional variants apply the transform only to resource classes that have a matching
    // Transformation and leave others untouched. The plain variants such as centerCrop fail
    // instead when no match exists.
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("checkstyle:AllFinalCheck")
  @Override
  public GlideRequest<TranscodeType> centerCrop() {
    // Scales to fill the target and cuts off whatever overflows.
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("checkstyle:AllFinalCheck")
  @Override
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("checkstyle:AllFinalCheck")
  @Override
  public GlideRequest<TranscodeType> fitCenter() {
    // Scales so the whole image fits inside the target, keeping the aspect ratio.
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("checkstyle:AllFinalCheck")
  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("checkstyle:AllFinalCheck")
  @Override
  public GlideRequest<TranscodeType> centerInside() {
    // Like fitCenter, but only ever scales down, never up.
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("checkstyle:AllFinalCheck")
  @Override
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("checkstyle:AllFinalCheck")
  @Override
  public GlideRequest<TranscodeType> circleCrop() {
    // Center-crops, then masks the result to a circle.
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transform(
          @NonNull Transformation<Bitmap> transformation) {
    // Sets this bitmap transformation, replacing any set before.
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transform(
          @NonNull Transformation<Bitmap>... transformations) {
    // Runs the given transformations one after another, in array order, as a single transform.
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }

  @NonNull
  @CheckResult
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> transforms(
          @NonNull Transformation<Bitmap>... transformations) {
    // Deprecated form of the varargs transform above; it forwards the same array.
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalTransform(
          @NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> optionalTransform(
          @NonNull Class<Y> resourceClass,
          @NonNull Transformation<Y> transformation) {
    // Applies only when the decoded resource is of resourceClass; other resource classes are left
    // as they are.
    return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> transform(
          @NonNull Class<Y> resourceClass,
          @NonNull Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    // Removes the transformations set so far on this request.
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> dontAnimate() {
    // Disables decoders that return animated resources, so the result is always static.
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  @CheckResult
  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> o) {
    // Merges the given options into this request. getDownloadOnlyRequest relies on this override
    // to keep the GlideRequest type.
    return (GlideRequest<TranscodeType>) super.apply(o);
  }

  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transition(TransitionOptions<?,
      ? super TranscodeType> transitionOptions) {
    // Animation used when the result is shown. Its type parameter must accept TranscodeType.
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  @CheckResult
  @Override
  public GlideRequest<TranscodeType> listener(
      RequestListener<TranscodeType> requestListener) {
    // listener replaces any listeners added earlier; addListener below appends to them instead.
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  @CheckResult
  @Override
  public GlideRequest<TranscodeType> addListener(
      RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.addListener(requestListener);
  }

  @CheckResult
  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> error(
      @Nullable RequestBuilder<TranscodeType> requestBuilder) {
    // This builder starts only if this request fails, in place of a static error image.
    return (GlideRequest<TranscodeType>) super.error(requestBuilder);
  }

  @CheckResult
  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType> requestBuilder) {
    // This builder loads alongside this request and is shown until this request finishes.
    return (GlideRequest<TranscodeType>) super.thumbnail(requestBuilder);
  }

  @CheckResult
  @SafeVarargs
  @Override
  @SuppressWarnings({"unchecked", "varargs", "checkstyle:AllFinalCheck"})
  public final GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType>... requestBuilders) {
    // Declared final because @SafeVarargs is only allowed on methods that cannot be overridden.
    return (GlideRequest<TranscodeType>) super.thumbnail(requestBuilders);
  }

  @CheckResult
  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    // Loads the same model at this fraction of the target size as a thumbnail. For example, 0.25
    // loads a quarter-size copy first.
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    // The model's runtime type selects the loader. The overloads below only narrow the parameter
    // type.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    // Bitmap and Drawable models are already in memory, so nothing needs fetching.
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    // The string is used as the model, for example a URL or a file path.
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> load(
      @RawRes @DrawableRes @Nullable Integer resourceId) {
    // Resource id from res/raw or res/drawable.
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @Override
  @CheckResult
  @Deprecated
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    // Deprecated in the superclass; it forwards the URL as the model.
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @CheckResult
  @Override
  @SuppressWarnings("checkstyle:AllFinalCheck")
  public GlideRequest<TranscodeType> clone() {
    // Object.clone keeps the runtime class, so the copy is a GlideRequest and the cast holds. This
    // lets a configured request serve as the base for another.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
