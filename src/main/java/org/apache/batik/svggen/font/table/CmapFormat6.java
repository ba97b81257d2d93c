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

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * batik-svggen 1.17's CmapFormat6 without its own format, length and version fields, which hid
 * CmapFormat's: Gson, which writes the font into a sketch, refuses a class with two fields of one
 * name. As in batik, nothing past the header is read and no code is mapped.
 *
 * @version $Id$
 * @author <a href="mailto:david@steadystate.co.uk">David Schweinsberg</a>
 */
public class CmapFormat6 extends CmapFormat {

    private short firstCode;
    private short entryCount;
    private short[] glyphIdArray;

    /**
     * The superclass constructor runs first, so setting format to 6 afterwards overrides whatever
     * it stored there; nothing more is read from raf.
     */
    protected CmapFormat6(RandomAccessFile raf) throws IOException {
        super(raf);
        format = 6;
    }

    /**
     * Both bounds are 0, so CmapTable's loops over getFirst to getLast visit only code 0.
     * mapCharCode returns 0 for it, which they treat as unmapped, so a Windows cmap in this format
     * yields no codes and all-empty glyph rows.
     */
    public int getFirst() { return 0; }
    public int getLast()  { return 0; }

    /**
     * Every code maps to glyph 0, the missing glyph, whatever charCode is.
     */
    public int mapCharCode(int charCode) {
        return 0;
    }
}
