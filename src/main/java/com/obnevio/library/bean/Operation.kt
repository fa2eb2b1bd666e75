package com.obnevio.library.bean

/** The change a material record carries to the server ("status" in its metadata). */
enum class Operation(val id: Int) {
    CREATE(1),
    UPDATE(2),
    DELETE(3),
    DUPLICATE(4)
}
