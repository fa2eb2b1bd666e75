package permission

/**
 * Mind-map features that depend on the account tier, as bits: a tier's permissions are the OR of
 * the values it grants (PRO: outline; PREMIUM and PRO: image export and notebook outline).
 */
enum class MindMapPermission(val value: Int) {
    PERMISSION_OUTLINE(1),
    PERMISSION_EXPORT_IMG(1 shl 1),
    PERMISSION_NOTEBOOK_DIR(1 shl 2)
}
