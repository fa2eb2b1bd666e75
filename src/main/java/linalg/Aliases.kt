package linalg

/** Names the block-matrix code also uses for [BlockedMatrix] and [BlockSubMatrix]. */
typealias BlockedMatrixBuffer = BlockedMatrix
typealias BlockView = BlockSubMatrix
