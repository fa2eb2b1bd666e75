package app.thrift.messages;

/**
 * Marker argument of the reader constructors of this package's structs and unions (BundleStruct,
 * ChunkInfo, ResultUnion, ValueUnion): it tells them apart from the public constructors and
 * carries no state.
 */
final class ReaderContext {
}
