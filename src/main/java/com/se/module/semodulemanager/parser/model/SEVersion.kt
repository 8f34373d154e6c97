package com.se.module.semodulemanager.parser.model

/**
 * A module's semantic version as written in its `_module_info` file.
 */
class SEVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val preRelease: String,
    val build: String
)
