package unnamed;

/** Receives a streamed answer piece by piece (AsyncExecutor.readStreamInChunks). */
public interface ChunkListener {
    void onChunk(String chunk);
}
