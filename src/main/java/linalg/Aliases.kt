package linalg

/** Names the block-matrix code also uses for [BlockMatrix] and [BlockSubMatrix]. */
typealias BlockedMatrix = BlockMatrix
typealias BlockedMatrixBuffer = BlockMatrix
typealias BlockView = BlockSubMatrix
