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
 * batik-svggen 1.17's GlyfTable, plus clear.
 *
 * @version $Id$
 * @author <a href="mailto:david@steadystate.co.uk">David Schweinsberg</a>
 */
public class GlyfTable implements Table {

    private byte[] buf = null;
    private GlyfDescript[] descript;

    /**
     * Copies the whole glyf table into buf. Nothing is parsed until init, which needs the glyph
     * count and the loca table.
     */
    protected GlyfTable(DirectoryEntry de, RandomAccessFile raf) throws IOException {
        raf.seek(de.getOffset());
        buf = new byte[de.getLength()];
        raf.read(buf);
    }

    /**
     * Parses each glyph from buf at its loca offset, so loca must be initialised first; otherwise
     * every offset is 0, every length is 0, and every description stays null. A second call
     * returns at once, because buf is null after the first.
     */
    public void init(int numGlyphs, LocaTable loca) {
        if (buf == null) {
            return;
        }
        descript = new GlyfDescript[numGlyphs];
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        for (int i = 0; i < numGlyphs; i++) {
            // A glyph's bytes run from its own offset to the next glyph's, so loca must hold
            // numGlyphs+1 offsets. A length of 0 marks an empty glyph, whose description stays
            // null.
            int len = loca.getOffset((i + 1)) - loca.getOffset(i);
            if (len > 0) {
                // With no mark set, reset rewinds to position 0, so the skip lands on glyph i's
                // absolute offset within the table.
                bais.reset();
                bais.skip(loca.getOffset(i));
                // Big-endian signed 16-bit contour count; a negative value selects the composite
                // branch.
                short numberOfContours = (short)(bais.read()<<8 | bais.read());
                if (numberOfContours >= 0) {
                    descript[i] = new GlyfSimpleDescript(this, numberOfContours, bais);
                } else {
                    descript[i] = new GlyfCompositeDescript(this, bais);
                }
            }
        }

        // The field is dropped before resolving, so the second loop works only through the parsed
        // descriptions.
        buf = null;

        // Resolving is a separate pass after every glyph is parsed. Any description whose resolve
        // looks up other glyphs through this table therefore finds them all built.
        for (int i = 0; i < numGlyphs; i++) {
            if (descript[i] == null) continue;

            descript[i].resolve();
        }
    }

    /**
     * Returns null for an empty glyph, and throws a NullPointerException before init or after
     * clear.
     */
    public GlyfDescript getDescription(int i) {
        return descript[i];
    }

    /**
     * Frees the outlines once the glyphs carry their points; getDescription must not be called
     * afterwards.
     */
    public void clear() {
        buf = null;
        descript = null;
    }

    public int getType() {
        return glyf;
    }
}
