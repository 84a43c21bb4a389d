/*
 * Collects strings into fixed 64-slot chunks, and grows the outer array by 8 slots when it runs
 * out. Stored strings are never copied while adding; toArray flattens the chunks into one exactly
 * sized array.
 */
package com.tf.calc.util;

public class StringChunkList
{
    String[][] chunks = null;
    int indexInChunk, chunkIndex;
    private static final int CHUNK_SIZE = 64;
    private static final int GROW_STEP = 8;


    public StringChunkList()
    {
        chunks = new String[8][];
        chunks[0] = new String[CHUNK_SIZE];
    }


    //===========================
    // Functions    
    //===========================

    public final void add(String s)
    {
        chunks[chunkIndex][indexInChunk] = s;
        indexInChunk++;

        // When a chunk fills, the next one is allocated right away, so chunks[chunkIndex] always
        // has a free slot for the next add.
        if (indexInChunk == CHUNK_SIZE)
        {
            chunkIndex++;
            indexInChunk = 0;

            if (chunkIndex >= chunks.length)
            {
                String[][] newChunkIndexes = new String[chunks.length + GROW_STEP][];

                System.arraycopy(chunks, 0, newChunkIndexes, 0, chunks.length);
                chunks = newChunkIndexes;
            }
            chunks[chunkIndex] = new String[CHUNK_SIZE];
        }
    }


    public final String[] toArray()
    {
        int chunksUses = chunkIndex;
        int leftElementCount = indexInChunk;

        // Full chunks plus the partial last chunk; for example, chunkIndex 2 and indexInChunk 5
        // give 2 * 64 + 5 = 133 elements.
        int allElementCount = chunksUses * CHUNK_SIZE + leftElementCount;

        String[] array = new String[allElementCount];

        int arrayIndex = 0;
        for(int i = 0; i < chunksUses; i++)
        {
            System.arraycopy(chunks[i], 0, array, arrayIndex, CHUNK_SIZE);
            arrayIndex += CHUNK_SIZE;
        }

        // Copies the used part of the last, partial chunk after the full ones.
        for(int i = 0; i < leftElementCount; i++)
        {
            System.arraycopy(chunks[chunksUses], 0, array, arrayIndex, leftElementCount);
        }

        return array;
    }



}
