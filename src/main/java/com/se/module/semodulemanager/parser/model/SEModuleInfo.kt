/*
 * Holds a module's descriptive metadata. errorModuleInfo is one shared instance whose text fields
 * are all "error" and whose version numbers are zero.
 */
package com.se.module.semodulemanager.parser.model

class SEModuleInfo(
    val name: String,
    val displayName: String,
    val version: SEVersion,
    val releaseDate: String,
    val description: String,
    val contact: String,
    val bucket: String
){
    companion object {
        val errorModuleInfo = SEModuleInfo("error", "error", SEVersion(0, 0, 0, "", ""), "error", "error", "error", "error")
    }
}
