/*
 * Bundles the CCPA configuration into one value-type module.
 */
package com.obdaro.android.mln.app.injection

import com.obdaro.mlndata.compliance.ccpa.CcpaConfiguration

data class ComplianceModule(
	val ccpaConfig: CcpaConfiguration
)
