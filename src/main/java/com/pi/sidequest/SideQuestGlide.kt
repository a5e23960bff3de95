package com.pi.sidequest

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * This annotation lets Glide's annotation processor generate the app's Glide API.
 */
@GlideModule
class SideQuestGlide : AppGlideModule()
