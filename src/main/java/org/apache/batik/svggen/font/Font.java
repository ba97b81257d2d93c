/*
 * Loads a TrueType font file, parses its table directory and tables, and builds an editable list
 * of Glyph objects (glyphV) from the glyf, hmtx, post and cmap tables. read() sets the table
 * fields and glyphV, so it must run before most instance methods, and it clears the glyf, hmtx and
 * loca tables once the glyphs are built. The glyph list is then seen through one of three orders
 * held in currentOrder: 0 is the raw list, 1 is one Unicode block mapped through uBlock, and 2 is
 * a requested code point list mapped through codePoints2Glyphs_V1. getGlyph(int, boolean),
 * getGlyphNumber, addGlyph, deleteGlyph(int, boolean) and getCodePoint all switch on that order,
 * so their index means a glyph index, a block offset or a list position. Static helpers read only
 * the name or cmap table of a file without building a Font.
 */
package org.apache.batik.svggen.font;

import android.util.ArrayMap;
import android.util.Pair;

import com.google.gson.Gson;
import com.calrefen.fontmaker.sketch.LanguageSamples;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.apache.batik.svggen.font.table.CmapTable;
import org.apache.batik.svggen.font.table.GlyfDescript;
import org.apache.batik.svggen.font.table.GlyfTable;
import org.apache.batik.svggen.font.table.HeadTable;
import org.apache.batik.svggen.font.table.HheaTable;
import org.apache.batik.svggen.font.table.HmtxTable;
import org.apache.batik.svggen.font.table.LocaTable;
import org.apache.batik.svggen.font.table.MaxpTable;
import org.apache.batik.svggen.font.table.NameTable;
import org.apache.batik.svggen.font.table.Os2Table;
import org.apache.batik.svggen.font.table.PostTable;
import org.apache.batik.svggen.font.table.Table;
import org.apache.batik.svggen.font.table.TableDirectory;
import org.apache.batik.svggen.font.table.TableFactory;
import org.apache.commons.io.filefilter.PrefixFileFilter;

/**
 * The Font class represents a single true type font.
 */
public class Font 
{
	/**
	 * TrueTypeFont offset table (directory of tables).
	 */
	private transient TableDirectory tableDirectory;
	/**
	 * Parsed tables in directory order, one slot per directory entry; getTable skips null slots.
	 */
	private transient Table []tables;
	
	/**
	 * 'cmap' table (character code map).
	 */
	private CmapTable cmap;
	
	/**
	 * 'head' table (font header).
	 */
	private HeadTable head;
	
	/**
	 * 'hhea' table (horizontal header metric).
	 */
	private HheaTable hhea;
	
	/**
	 * 'hmtx' table (horizontal metric).
	 */
	private transient HmtxTable hmtx;
	
	/**
	 * 'maxp' table (maximum profile).
	 */
	private MaxpTable maxp;
	
	/**
	 * 'glyf' table (glyph data).
	 */
	private transient GlyfTable glyf;
	
	/**
	 * 'loca' table (index to location).
	 */
	private transient LocaTable loca;
	
	/**
	 * 'name' table (naming table).
	 */
	private NameTable name;
	
	/**
	 * 'post' table (PostScript info).
	 */
	private PostTable post;
	
	/**
	 * 'os/2' table (OS/2).
	 */
	private Os2Table os2;
	
	/**
	 * Array of all glyphs in font
	 */
	private Vector<Glyph> glyphV;
	
	private String path;
	private HashSet<Character.UnicodeBlock> uniBlocks = new HashSet<Character.UnicodeBlock>();

	/**
	 * When true, initG gives every extra code point of a multiply mapped glyph its own Glyph.
	 */
	private boolean glyph_code_121 = true;
	private Character.UnicodeBlock cub;
	private boolean trackBlockInfo = true;
	
	//currentOrder
	//0 - no block information (all glyphs to edit)
	//1 - block-based
	//2 - handwritting text output (requested characters only)
	public Vector<Integer> uBlock = new Vector<Integer>();
	/**
	 * Only checked for being non-empty, and cleared, in checkAndCorrectVersion.
	 */
	public ArrayMap<Integer, Integer> codePoints2Glyphs = new ArrayMap<Integer, Integer>();
	/**
	 * Order-2 map: position i holds a pair of the requested code point and its glyphV index, or -1
	 * when no glyph covers it; entries keep the order of the array given to setCodePointBlock.
	 */
	private Vector<Pair<Integer, Integer>> codePoints2Glyphs_V1 = new Vector<Pair<Integer, Integer>>();
	private int currentOrder = 0;
	/**
	 * First code point of the selected block; it is set only when a non-null block is chosen, and
	 * block offsets are added to it.
	 */
	private int bStart = -1;
	/**
	 * Linear scan that returns the first table of the given type, or null when none matches;
	 * tables must already be set by read.
	 */
	public Table getTable(int type) 
	{
		Table table = null;
		for (int i = 0; i < tables.length; ++i) 
		{
			if (tables[i] != null && tables[i].getType() == type) 
			{
				table = tables[i];
				break;
			}
		}
		return table;
	}
	
	public Os2Table getOS2Table() {
		return os2;
	}
	
	public CmapTable getCmapTable() {
		return cmap;
	}
	
	public HeadTable getHeadTable() {
		return head;
	}
	
	public HheaTable getHheaTable() {
		return hhea;
	}
	
	public MaxpTable getMaxpTable() {
		return maxp;
	}
	
	public NameTable getNameTable() {
		return name;
	}
	
	public PostTable getPostTable() {
		return post;
	}
	
	public int getAscent() {
		return hhea.getAscender();
	}
	
	public int getDescent() {
		return hhea.getDescender();
	}
	
	/**
	 * Counts every glyphV slot, including null slots and the split glyphs that initG appends, so
	 * it can exceed the maxp glyph count.
	 */
	public int getNumGlyphs() {
		
		return glyphV.size();
	}
	
	public Character.UnicodeBlock[] getUnicodeBlocks() {
		return uniBlocks.toArray(new Character.UnicodeBlock[uniBlocks.size()]);
	}
	
	/**
	 * Indexes at or past the end give null rather than throwing.
	 */
	public Glyph getGlyph(int glyphIndex) {
		return glyphIndex < glyphV.size()?glyphV.elementAt(glyphIndex):null;
	}
	public TableDirectory getTableDirectory() {
		return tableDirectory;
	}
	public Font() {
		tableDirectory = null;
	}
	/**
	 * Returns false when the file is missing or when any step throws; on success the table fields
	 * and glyphV are filled.
	 */
	protected boolean read(String fileName) {
		this.path = fileName;
		String filename = fileName;
		
		File f = new File(filename);
		if (!f.exists())
		{
			return false;
		}
		long t3 = System.currentTimeMillis();
		try 
		{
			RandomAccessFile raf = new RandomAccessFile(f,"r");
			tableDirectory = new TableDirectory(raf);
			tables = new Table[tableDirectory.getNumTables()];
			for(int i = 0; i < tableDirectory.getNumTables(); i++) 
			{
				tables[i] = TableFactory.create(tableDirectory.getEntry(i), raf);
			}
			raf.close();
			os2 = (Os2Table)getTable(Table.OS_2);
			maxp = (MaxpTable)getTable(Table.maxp);
			cmap = (CmapTable)getTable(Table.cmap);
			
			glyf = (GlyfTable)getTable(Table.glyf);
			head = (HeadTable)getTable(Table.head);
			hhea = (HheaTable)getTable(Table.hhea);
			hmtx = (HmtxTable)getTable(Table.hmtx);
			loca = (LocaTable)getTable(Table.loca);
			name = (NameTable)getTable(Table.name);
			post = (PostTable)getTable(Table.post);
			// hmtx holds numberOfHMetrics full entries followed by left-side-bearing-only entries
			// for the rest; for example, 100 glyphs with 90 metrics leaves 10 trailing entries.
			hmtx.init(hhea.getNumberOfHMetrics(), maxp.getNumGlyphs() - hhea.getNumberOfHMetrics());
			// An indexToLocFormat of 0 means short offsets, so true is passed for that case.
			loca.init(maxp.getNumGlyphs(), head.getIndexToLocFormat() == 0);
			// glyf finds each glyph through loca's offsets, so loca must be initialised first.
			glyf.init(maxp.getNumGlyphs(), loca);
			long t0 = System.currentTimeMillis();
			initG();
			long t1 = System.currentTimeMillis();
			// These clears must follow initG, which reads outlines and metrics from these three
			// tables.
			glyf.clear();
			hmtx.clear();
			loca.clear();
			android.util.Log.i("SMAIN", "t0 = " + (t0 - t3) + " t1 = " + (t1 - t0) + " t3 = " + (System.currentTimeMillis() - t1));
		} 
		catch(Exception e) {e.printStackTrace();return false;}			
		return true;
	}
	
	public static Font create() {
		return new Font();
	}
	/**
	 * Reads only the name table; returns null if the file is missing or parsing fails.
	 */
	public static String[] getNameTable(String filename)
	{
		File f = new File(filename);
		if (f.exists())
		{
			try 
			{
				RandomAccessFile raf = new RandomAccessFile(f,"r");
				TableDirectory tableDirectory = new TableDirectory(raf);
				NameTable nt = (NameTable)TableFactory.create(tableDirectory.getEntryByTag(Table.name), raf);
				String[] names = nt.getRecords();
				raf.close();
				return names;
			} 
			catch(Exception e) {return null;}	
		}
		else 
			return null;
	}
	/**
	 * Parses the cmap table and discards the result.
	 */
	public static void getCmapTable(String filename)
	{
		File f = new File(filename);
		if (f.exists())
		{
			try 
			{
				RandomAccessFile raf = new RandomAccessFile(f,"r");
				TableDirectory tableDirectory = new TableDirectory(raf);
				TableFactory.create(tableDirectory.getEntryByTag(Table.cmap), raf);
				raf.close();
			} 
			catch(Exception e) {}	
		}
	}
	public int[] getCodes()
	{
		return getCmapTable().readAllCodesN();
	}
	/**
	 * Returns null if the file is missing or reading throws.
	 */
	public static int[] getCodes(String filename)
	{
		File f = new File(filename);
		if (f.exists())
		{
			try 
			{
				RandomAccessFile raf = new RandomAccessFile(f,"r");
				TableDirectory tableDirectory = new TableDirectory(raf);
				CmapTable ct =(CmapTable)TableFactory.create(tableDirectory.getEntryByTag(Table.cmap), raf);
				raf.close();
				return ct.readAllCodesN();
			} 
			catch(Exception e) {}	
			return null;
		}
		else 
			return null;
	}
	/**
	 * Returns the Font even when read fails, unlike createFnt, which returns null in that case.
	 */
	public static Font create(final String file) 
	{
		 Font font = new Font();
		 font.read(file);
		return font;
	 }
	public static Font createFnt(final String file) 
	 {
		Font font = new Font();
		return font.read(file)?font:null;
	 }
	public GlyfTable getGlyfTable() {
		return glyf;
	}
	/**
	 * Builds one Glyph per glyph id from its outline, left side bearing, advance width, code
	 * points and post name; codePointsV is indexed by glyph id. For example, a glyph with codes
	 * {65, 913, 1040} keeps {65} and is marked changed, while two extra glyphs get {913} and
	 * {1040}, the post name plus "_1" and "_2", and a "pg" property holding the source id.
	 */
	private void initG() {
		int nGlyphs = maxp.getNumGlyphs();
		ArrayList<Glyph> alGlyphs = new ArrayList<Glyph>(nGlyphs);
		GlyfDescript description=null;
		Vector<Glyph> multiEncodIdx = new Vector<Glyph>();
		Glyph g = null;
		int multiEncodN = 0;
		boolean c121 = false;
		int[][] codePointsV = getCmapTable().readWindowsAllCodesN(nGlyphs);
		long t0 = System.currentTimeMillis();
		for(int i = 0; i < nGlyphs; i++) 
		{
			
			
			description = glyf.getDescription(i);
			try 
			{
				int[] codePoints = codePointsV[i];
				// glyphs mapped to several code points get one extra glyph per additional code point
				if (codePoints.length > 1 && glyph_code_121)
				{
					for (int j = 1; j < codePoints.length; j++)
					{
						g =
							new Glyph(description, hmtx.getLeftSideBearing(i),
									  hmtx.getAdvanceWidth(i), new int[]{codePoints[j]},
									  post.getGlyphName(i) + "_" + j);
						g.addProperty("pg", i);
						multiEncodIdx.add(g);
						multiEncodN++;
					}
					codePoints = new int[]{codePoints[0]};
					// Raises the changed mark for this glyph only; it is reset right after use.
					c121 = true;
				}
				g =
					new Glyph(description, hmtx.getLeftSideBearing(i),
							  hmtx.getAdvanceWidth(i), codePoints, post.getGlyphName(i));
				g.gid = i;
				g.setChanged(c121);
				c121=false;
			} 
			catch(Exception e) 
			{
				android.util.Log.i("SMAIN", "Glyph reading error (idx) = " + i);
				e.printStackTrace();
			}
			
			alGlyphs.add(g);
		}
		android.util.Log.i("SMAIN", "Glyph remapped num = " + multiEncodN);
		int mem = multiEncodIdx.size();
		// Split glyphs are appended after all originals with gid -1, so positions 0 to nGlyphs-1
		// still equal glyph ids.
		nGlyphs = alGlyphs.size();
		for (int i = 0; i < mem; i++)
		{
			Glyph g1 = multiEncodIdx.get(i);
			g1.gid = -1;
			alGlyphs.add(g1);
		}
		glyphV = new Vector<Glyph>(alGlyphs);
		
		alGlyphs.clear();
		
	}
	/**
	 * Inserts a blank glyph, shifting later glyphs up by one; returns null when index is out of
	 * range. Indexes stored in uBlock and codePoints2Glyphs_V1 are left as they are.
	 */
	public Glyph insertGlyph(int index, boolean addToUIBlock)
	{
		Glyph g= Glyph.createGlyph();
		try
		{
			glyphV.add(index,g);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			g = null;
		}
		return g;
	}
	/**
	 * Removes the slot and shifts later glyphs down; returns false for an out-of-range index.
	 */
	public boolean deleteGlyph(int index)
	{
		try
		{
			glyphV.remove(index);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public Glyph[] getGlyphArray()
	{
		Glyph[] gl = new Glyph[glyphV.size()];
		glyphV.copyInto(gl);
		return gl;	
	}
	public Glyph[] getGlyphArrayNoNulls()
	{
		Glyph[] gl;
		// When the header checksum adjustment equals this fixed value, the patch glyphs are placed
		// right after element 0. For example, 5 glyphs plus 2 patches give 7 slots: gl[1..4] move
		// to gl[3..6], then the patches fill gl[1..2].
		if (head.getCheckSumAdjustment() == 1508472402)
		{
			Glyph[] add = Glyph.createPatch_n1024();
			gl = new Glyph[glyphV.size() + add.length];
			glyphV.copyInto(gl);
			System.arraycopy(gl, 1, gl, add.length+1, gl.length-add.length-1);
			System.arraycopy(add, 0, gl, 1,add.length);
		}
		else
		{
			gl = new Glyph[glyphV.size()];
			glyphV.copyInto(gl);
		}
		// Squeezes out nulls in place, keeping order, then trims to the n kept.
		int n = 0;
		for (int i = 0; i < gl.length; i++)
		{
			if (gl[i] != null)
			{
				gl[n] = gl[i];
				n++;
			}
		}
		return Arrays.copyOfRange(gl, 0, n);
	}
	public void compact()
	{
		for (Glyph g:glyphV)
			if (g != null)
				g.compact();
	}
	public void decompact()
	{
		for (Glyph g:glyphV)
			if (g != null)
				g.decompact();
	}
	public int getCurrentOrder()
	{
		return currentOrder;
	}
	public Character.UnicodeBlock getCurrentBlock()
	{
		return cub;
	}
	/**
	 * Does nothing when the same block is passed again, so glyph edits made since are not
	 * remapped. Null returns to order 0; otherwise order 1 fills uBlock so slot k holds the glyphV
	 * index of the glyph covering bStart+k, or null.
	 */
	public void setCurrentBlock(Character.UnicodeBlock block)
	{
		if (cub != block)
		{
			cub = block;
			if (cub == null)
			{
				currentOrder = 0;
				uBlock.clear();
			}
			else //building char block info
			{
				currentOrder = 1;
				uBlock.clear();
				bStart = LanguageSamples.getBlockStart(cub);
				int bEnd = LanguageSamples.getBlockEnd(cub);
				// setSize pads with nulls, one slot per code point of the block; for a block from
				// 0x0400 to 0x04FF that is 256 slots.
				uBlock.setSize(bEnd - bStart + 1);
				int index = 0;
				for (Glyph g:glyphV) 
				{
					// A null slot (a deleted or unread glyph) covers no code.
					int[] unicode = (g != null) ? g.getUnicode() : new int[0];
					for (int code:unicode) 
					{
						if (code >= bStart && code <= bEnd) 
						{
							// A glyph at index 37 carrying 0x0410 sets slot 16 to 37; a later
							// glyph with the same code overwrites it.
							uBlock.set(code - bStart,index);
						} 
					}
					index++;
				}
			}
		}
		
  	}
	/**
	 * Switches to order 2 and maps each requested code to the lowest glyph index whose code points
	 * contain it, or to -1. Duplicate requests give duplicate entries.
	 */
	public void setCodePointBlock(int[] codePoints)
	{
		uBlock.clear();
		currentOrder = 2;
		codePoints2Glyphs_V1.clear();
		codePoints2Glyphs_V1.ensureCapacity(codePoints.length);
		Glyph[] fontGlyphs = getGlyphArray();
		int nGlyphs = fontGlyphs.length;
		CharLoop:for (int code:codePoints)
		{
			for (int i = 0; i < nGlyphs; i++)
				if (fontGlyphs[i]!=null)
				{
					int[] unicode = fontGlyphs[i].getUnicode();
					for (int uCode: unicode)
						if (uCode==code)
						{
							codePoints2Glyphs_V1.add(new Pair<Integer, Integer>(code,i));
							// Stops at the first match and moves on to the next requested code.
							continue CharLoop;
						}
				}
			codePoints2Glyphs_V1.add(new Pair<Integer, Integer>(code,-1));
		}
		
	}
	public Glyph getGlyph(int i, boolean type)
	{
		Glyph res = null;
		switch(currentOrder)
		{
			case 0:
			{
				res = getGlyph(i);
				break;
			}
			case 1:
			{
				// Offsets past the block, or slots no glyph covers, give null.
				Integer uB = (i< uBlock.size()) ? uBlock.get(i) : null;
				res = (uB != null) ? glyphV.elementAt(uB):null;
				break;
			}
			case 2:
			{
				
				if (i<codePoints2Glyphs_V1.size())
				{
					Integer ind = codePoints2Glyphs_V1.get(i).second;
					res = (ind!=-1) ?glyphV.elementAt(ind):null;
				}
				break;
			}
		}
		return res;
	}
	public int getGlyphNumber()
	{
		int res = 0;
		switch(currentOrder)
		{
			case 0:
			{
				res = getNumGlyphs();
				break;
			}
			case 1:
			{
				// Uses the block size from LanguageSamples rather than uBlock's size.
				res = LanguageSamples.getBlockSize(cub);
			
				break;
			}
			case 2:
			{
				res = codePoints2Glyphs_V1.size();
				break;
			}
		}
		return res;
	}
	/**
	 * Only meaningful in order 1; Character.getName returns null for unassigned code points.
	 */
	public String getName(int i)
	{
		return Character.getName(bStart+i);
	}
	/**
	 * Order 0 inserts a blank glyph at i. Orders 1 and 2 return the glyph already mapped to slot i
	 * or, when the slot is empty, append a new changed glyph carrying that slot's code point and
	 * record its index. Out-of-range slots give null.
	 */
	public Glyph addGlyph(int i)
	{
		Glyph g = null;
		switch(currentOrder)
		{
			case 0:
			{
				g = insertGlyph(i, true);
				break;
			}
			case 1:
			{
				if (uBlock.size()>i)
				{
					if (uBlock.elementAt(i)==null)
					{
						g = Glyph.createGlyph();
						g.setUnicode(new int[]{bStart+i});
						g.setChanged(true);
						// Vector.add always returns true, so the new glyph's index is always
						// recorded.
						if (glyphV.add(g))
							uBlock.set(i, glyphV.size()-1);
					}
					else g = glyphV.elementAt(uBlock.elementAt(i));
				}
				break;
			}
			case 2:
			{
				if (codePoints2Glyphs_V1.size()>i)
				{
					if (codePoints2Glyphs_V1.get(i).second==-1)
					{
						g = Glyph.createGlyph();
						g.setUnicode(new int[]{codePoints2Glyphs_V1.get(i).first});
						g.setChanged(true);
						if (glyphV.add(g))
							codePoints2Glyphs_V1.set(i, new Pair<Integer, Integer>(codePoints2Glyphs_V1.get(i).first,glyphV.size()-1));
					}
					else g = glyphV.elementAt(codePoints2Glyphs_V1.get(i).second);
				}
				break;
			}
		} 
		return g;
	}
	/**
	 * Order 0 removes the glyph outright. Order 1 strips the block's code point from the mapped
	 * glyph and empties the slot, but the glyph stays in glyphV. Returns false when the slot was
	 * already empty.
	 */
	public boolean deleteGlyph(int i, boolean ui)
	{
		int n = 0;
		boolean gc = true;
		switch(currentOrder)
		{
			case 0:
			{
				gc = deleteGlyph(i);
				break;
			}
			case 1:
			{
				// Shadows the field and is recomputed from the current block.
				int bStart = LanguageSamples.getBlockStart(cub);
				if (uBlock.size()> i)
				{
					if (uBlock.elementAt(i)==null) gc = false;
					else
					{
						Glyph g = getGlyph(i, true);
						int[] un = g.getUnicode();
						// The new array is one shorter, so the code point must occur exactly once
						// in the glyph's list.
						int[] unic = new int[un.length-1];
						for (int code:un)
						{
							if (code!=i + bStart)
							{
								unic[n] = code;
								n++;
							}
						}
						g.setUnicode(unic);
						g.setChanged(true);
						uBlock.set(i, null);
					}
				}
				break;
			}
			case 2:
			{
				if (codePoints2Glyphs_V1.size()>i)
				{
					Integer index = codePoints2Glyphs_V1.get(i).second;
					if (index==-1) gc = false;
					else
					{
						Glyph g = getGlyph(index);
						int[] un = g.getUnicode();
						// A glyph made in the editor or split off at load (gid -1) that has no
						// other code is nulled in place rather than removed, so other stored
						// indexes stay valid.
						if (un.length<=1&&g.getGid()==-1)
						{
							glyphV.set(index, null);
						}
						else
						{
							int[] unic = new int[un.length-1];
							int bStart = codePoints2Glyphs_V1.get(i).first;
							for (int code:un)
							{
								if (code!=bStart)
								{
									unic[n] = code;
									n++;
								}
							}
							g.setUnicode(unic);
							g.setChanged(true);
							
						}
						// The slot becomes unmapped in every non-empty case.
						codePoints2Glyphs_V1.set(i, new Pair<Integer, Integer>(codePoints2Glyphs_V1.get(i).first,-1));
					}
				}
				break;
			}
		} 
		return gc;
	}
	/**
	 * Order 0 gives the glyph's first code point, or 0 when it has none; order 1 gives block start
	 * plus offset; order 2 gives the stored code point.
	 */
	public int getCodePoint(int i)
	{
		int res = 0;
		switch(currentOrder)
		{
			case 0:
			{
				int[] unic = getGlyph(i,true).getUnicode();
				res = (unic.length!=0)?unic[0]:0;
				break;
			}
			case 1:
			{
				res = LanguageSamples.getBlockStart(cub) + i;
				break;
			}
			case 2:
			{
				res = codePoints2Glyphs_V1.get(i).first;
				break;
			}
		}
		return res;
	}
	public void checkAndCorrectVersion(String whereAbout)
	{
		// Walks down from the end so each removal shifts only slots already visited; index 0 is
		// never examined.
		int s = glyphV.size()-1;
		for (int i = s; i > 0; i--)
			if (glyphV.elementAt(i)==null)
				glyphV.removeElementAt(i);
		// Removing nulls renumbers glyphs, so the order-2 map is rebuilt afterwards in both
		// branches; the first branch also clears the map.
		if (codePoints2Glyphs.size()!=0)
		{
			codePoints2Glyphs_V1.clear();
			setCodePointBlock(LanguageSamples.getLanguageCodePoints(whereAbout));
			codePoints2Glyphs.clear();
		}
		else
		{
			setCodePointBlock(LanguageSamples.getLanguageCodePoints(whereAbout));
		}
	}
	/**
	 * Collects, in view order, the characters of every slot whose glyph has a pen path or an SVG
	 * pen path; Character.toChars writes supplementary code points as surrogate pairs.
	 */
	public String getEditedGlyphs()
	{
		int s = getGlyphNumber();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s; i++)
		{
			Glyph g = getGlyph(i, true);
			if (g!=null)
				if (        (g.getPenPath()!=null) 
						  || (g.getPenPathSvg()!=null)
				)
				{
					sb.append(Character.toChars(getCodePoint(i)));
					
				}
		}
		return sb.toString();
	}
	public void recoverFrom(String path)
	{
		String[] list = new String[0];
		try
		{
			// Picks up files named with the "glyph_" prefix; each holds a Glyph as Gson JSON.
			list = new File(path).list(new PrefixFileFilter("glyph_"));
		}
		catch (Exception e)
		{
			
		}
		if (list == null)
			list = new String[0];
		for (int i = 0; i<list.length; i++)
		{
			// The text after the first underscore is a position in the order-2 list; for example,
			// "glyph_7" targets entry 7.
			int bStart = Integer.parseInt(list[i].substring(list[i].indexOf('_')+1));
			try
			{
				FileInputStream fIS = new FileInputStream(path + "/" + list[i]);
				// available() is used as the file length, and the buffer is filled by a single
				// read.
				byte[] buf = new byte[fIS.available()];
				fIS.read(buf);
				fIS.close();
				String res = new String(buf);
				Glyph g1 = new Gson().fromJson(res, Glyph.class);
				g1.decompact();
				// Only order 2 applies recovered glyphs: one replaces the glyph already mapped at
				// that position, or is appended and recorded. In other orders files are read and
				// dropped.
				switch (currentOrder)
				{
					case 2:
					{
						if (bStart < codePoints2Glyphs_V1.size())
						{
							Pair<Integer,Integer> glIdx = codePoints2Glyphs_V1.get(bStart);
							if (glIdx.second!=-1)
								glyphV.set(glIdx.second, g1);
							else
							{
								glyphV.add(g1);
								Pair<Integer,Integer> newPair = new Pair<Integer, Integer>(glIdx.first,glyphV.size()-1);
								codePoints2Glyphs_V1.set(bStart,newPair);
							}
						}
						break;
					}
					default:;
				}
			}
			catch(Exception e)
			{
				
			}
		}
	}
}
