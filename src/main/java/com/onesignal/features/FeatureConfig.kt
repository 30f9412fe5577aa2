/*
 * The feature flags of an app, by name: true when the feature is on.
 */
package com.onesignal.features

data class FeatureConfig(
    val features: Map<String, Boolean>,
)
