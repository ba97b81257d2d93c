/*

   Licensed to the Apache Software Foundation (ASF) under one or more
   contributor license agreements.  See the NOTICE file distributed with
   this work for additional information regarding copyright ownership.
   The ASF licenses this file to You under the Apache License, Version 2.0
   (the "License"); you may not use this file except in compliance with
   the License.  You may obtain a copy of the License at

       http://www.apache.org/licenses/LICENSE-2.0

   Unless required by applicable law or agreed to in writing, software
   distributed under the License is distributed on an "AS IS" BASIS,
   WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
   See the License for the specific language governing permissions and
   limitations under the License.

 */
package org.apache.batik.svggen.font.table;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * batik-svggen 1.17's LocaTable, plus clear.
 *
 * @version $Id$
 * @author <a href="mailto:david@steadystate.co.uk">David Schweinsberg</a>
 */
public class LocaTable implements Table {

    private byte[] buf = null;
    private int[] offsets = null;
    private short factor = 0;

    protected LocaTable(DirectoryEntry de, RandomAccessFile raf) throws IOException {
        raf.seek(de.getOffset());
        buf = new byte[de.getLength()];
        raf.read(buf);
    }

    /**
     * Reads numGlyphs+1 offsets, so that glyph i spans offsets[i] to offsets[i+1]. A second call
     * does nothing, since buf is null afterwards.
     */
    public void init(int numGlyphs, boolean shortEntries) {
        if (buf == null) {
            return;
        }
        offsets = new int[numGlyphs + 1];
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        if (shortEntries) {
            // Short entries store half the byte offset, and factor 2 restores it in getOffset; a
            // stored 0x0040 means byte 128.
            factor = 2;
            for (int i = 0; i <= numGlyphs; i++) {
                // Read as an unsigned big-endian 16-bit value, so every stored value stays
                // non-negative.
                offsets[i] = (bais.read()<<8 | bais.read());
            }
        } else {
            // Long entries are byte offsets already and are used as stored.
            factor = 1;
            for (int i = 0; i <= numGlyphs; i++) {
                offsets[i] = (bais.read()<<24 | bais.read()<<16 |
                              bais.read()<< 8 | bais.read());
            }
        }
        buf = null;
    }

    public int getOffset(int i) {
        // Returns 0 before init and after clear, so GlyfTable then sees every glyph as empty.
        if (offsets == null) {
            return 0;
        }
        // The scaling happens here, not at read time, so offsets keeps the stored values; i ranges
        // from 0 to numGlyphs.
        return offsets[i] * factor;
    }

    /**
     * Frees the offsets once the glyphs are built; getOffset gives 0 afterwards.
     */
    public void clear() {
        buf = null;
        offsets = null;
    }

    public int getType() {
        return loca;
    }
}
