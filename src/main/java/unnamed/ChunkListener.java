package unnamed;

/** Receives the pieces of a streamed answer as AsyncExecutor.readStreamInChunks reads them. */
public interface ChunkListener {
    void onChunk(String chunk);
}
