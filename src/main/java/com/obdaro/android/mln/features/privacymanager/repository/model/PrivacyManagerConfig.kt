package com.obdaro.android.mln.features.privacymanager.repository.model

// Implement this interface to declare privacy manager configs

interface PrivacyManagerConfig
