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
import java.util.Map;
import java.util.TreeMap;

/**
 * batik-svggen 1.17's NameTable, plus getRecords.
 *
 * @version $Id$
 * @author <a href="mailto:david@steadystate.co.uk">David Schweinsberg</a>
 */
public class NameTable implements Table {

    private short formatSelector;
    private short numberOfNameRecords;
    private short stringStorageOffset;
    private NameRecord[] records;

    /**
     * Reads the header, then every fixed-size record in sequence, then each record's string in a
     * second loop. Each string load is given the storage base, which is the table offset plus
     * stringStorageOffset.
     */
    protected NameTable(DirectoryEntry de,RandomAccessFile raf) throws IOException {
        raf.seek(de.getOffset());
        formatSelector = raf.readShort();
        numberOfNameRecords = raf.readShort();
        stringStorageOffset = raf.readShort();
        // The signed count sizes the array and bounds both loops below and the lookups in
        // getRecord and getRecords.
        records = new NameRecord[numberOfNameRecords];

        // Load the records, which contain the encoding information and string offsets
        for (int i = 0; i < numberOfNameRecords; i++) {
            records[i] = new NameRecord(raf);
        }

        // Now load the strings
        for (int i = 0; i < numberOfNameRecords; i++) {
            records[i].loadString(raf, de.getOffset() + stringStorageOffset);
        }
    }

    /**
     * Returns the string of the first record with this ID on any platform, or an empty string,
     * never null, if there is none.
     */
    public String getRecord(short nameId) {

        // Search for the first instance of this name ID
        for (int i = 0; i < numberOfNameRecords; i++) {
            if (records[i].getNameId() == nameId) {
                return records[i].getRecordString();
            }
        }
        return "";
    }

    /**
     * One entry per name ID, in ID order, as flat pairs: ID (decimal), value, ID, value, ...
     * The first Windows record of an ID wins (UTF-16, so any script reads right); an ID with no
     * Windows record takes its first record of another platform.
     */
    public String[] getRecords() {
        // A TreeMap keeps the IDs in ascending order, which the flat output follows.
        TreeMap<Integer, String> byId = new TreeMap<>();
        // Pass 0 takes only Microsoft-platform records, and pass 1 takes all of them. putIfAbsent
        // keeps the first value stored, so a non-Windows record only fills an ID still missing.
        // For example, ID 1 with a Macintosh record listed before a Windows one gets the Windows
        // string in pass 0, and pass 1 leaves it.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < numberOfNameRecords; i++) {
                if (pass == 1 || records[i].getPlatformId() == platformMicrosoft) {
                    // The name ID is widened to an int key, so IDs sort numerically.
                    byId.putIfAbsent((int) records[i].getNameId(), records[i].getRecordString());
                }
            }
        }
        // Two slots per ID; a table with no records yields an empty array.
        String[] flat = new String[byId.size() * 2];
        int n = 0;
        for (Map.Entry<Integer, String> e : byId.entrySet()) {
            flat[n++] = String.valueOf(e.getKey());
            flat[n++] = e.getValue();
        }
        return flat;
    }

    public int getType() {
        return name;
    }
}
