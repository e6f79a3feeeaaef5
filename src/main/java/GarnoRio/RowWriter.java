/*
 * Encodes a result set into a row-oriented byte stream and hands it to a ProtocolContext in
 * chunks, and separately builds a bound statement from a request's SQL. Subclasses implement
 * execute, and writeResults drives the encoding path: encodeRows clears the context's cursor,
 * prepareColumns writes a descriptor block and fills the per-column arrays, encodeAllRows writes
 * each row using those arrays, and sendRecord appends the closing token with the row count. Each
 * handoff goes through readFlag, writeFlag or writeBooleanFlag, which pass the buffer's bytes to
 * the context and then reset the buffer, so one OutputBuffer is reused for every chunk. In batch
 * mode the context's answer after each row can stop the loop, leaving a FetchCursor in the context
 * that holds this writer, the open result set and the count written. createStatement turns the
 * request's statement or raw text into SQL, optionally rewriting the table name and quoting
 * identifiers, then parses and runs it on the given connection.
 */
package GarnoRio;

import java.io.IOException;

/**
    Utility for encoding result set data
**/
public abstract class RowWriter {

	/**
	 * Each name ends in its own value, and the sequence skips some numbers, such as 4, 6 and 7, so
	 * a name cannot be inferred from its position in the list.
	 */
	public static final short TOKEN_3 = 3;
	public static final short TOKEN_5 = 5;
	public static final short TOKEN_8 = 8;
	public static final short TOKEN_9 = 9;
	public static final short TOKEN_10 = 10;
	public static final short TOKEN_11 = 11;
	public static final short TOKEN_13 = 13;
	public static final short TOKEN_26 = 26;
	public static final short TOKEN_27 = 27;
	public static final short TOKEN_28 = 28;
	public static final short TOKEN_29 = 29;
	public static final short TOKEN_30 = 30;
	public static final short TOKEN_31 = 31;
	public static final short TOKEN_32 = 32;
	public static final short TOKEN_33 = 33;
	public static final short TOKEN_35 = 35;
	public static final short TOKEN_36 = 36;
	public static final short TOKEN_38 = 38;
	public static final short TOKEN_40 = 40;
	public static final short TOKEN_41 = 41;
	public static final short TOKEN_42 = 42;
	public static final short TOKEN_43 = 43;
	public static final short TOKEN_44 = 44;
	public static final short TOKEN_45 = 45;
	public static final short TOKEN_46 = 46;
	public static final short TOKEN_48 = 48;
	public static final short TOKEN_49 = 49;
	public static final short TOKEN_50 = 50;
	public static final short TOKEN_51 = 51;
	public static final short TOKEN_52 = 52;
	public static final short TOKEN_57 = 57;
	public static final short TOKEN_59 = 59;
	public static final short TOKEN_62 = 62;
	public static final short TOKEN_63 = 63;
	public static final short TOKEN_65 = 65;
	public static final short TOKEN_66 = 66;
	public static final short TOKEN_67 = 67;
	public static final short TOKEN_68 = 68;
	public static final short TOKEN_69 = 69;
	public static final short TOKEN_70 = 70;
	public static final short TOKEN_71 = 71;
	public static final short TOKEN_72 = 72;
	public static final short TOKEN_73 = 73;
	public static final short TOKEN_74 = 74;
	public static final short TOKEN_75 = 75;
	public static final short TOKEN_76 = 76;
	public static final short TOKEN_77 = 77;
	public static final short TOKEN_78 = 78;
	public static final short TOKEN_79 = 79;
	public static final short TOKEN_80 = 80;
	public static final short TOKEN_81 = 81;
	public static final short TOKEN_82 = 82;
	public static final short TOKEN_83 = 83;
	public static final short TOKEN_84 = 84;
	public static final short TOKEN_85 = 85;
	public static final short TOKEN_86 = 86;
	public static final short TOKEN_87 = 87;
	public static final short TOKEN_88 = 88;
	public static final short TOKEN_89 = 89;
	public static final short TOKEN_90 = 90;
	public static final short TOKEN_91 = 91;
	public static final short TOKEN_92 = 92;
	public static final short TOKEN_93 = 93;
	public static final short TOKEN_94 = 94;
	public static final short TOKEN_95 = 95;
	public static final short TOKEN_96 = 96;
	public static final short TOKEN_97 = 97;
	public static final short TOKEN_98 = 98;
	public static final short TOKEN_99 = 99;
	public static final short TOKEN_100 = 100;
	public static final short TOKEN_101 = 101;
	public static final short TOKEN_102 = 102;
	public static final short TOKEN_103 = 103;
	public static final short TOKEN_104 = 104;
	public static final short TOKEN_105 = 105;
	public static final short TOKEN_106 = 106;
	public static final short TOKEN_107 = 107;
	public static final short TOKEN_110 = 110;
	public static final short TOKEN_111 = 111;
	public static final short TOKEN_112 = 112;
	public static final short TOKEN_113 = 113;
	public static final short TOKEN_114 = 114;
	public static final short TOKEN_115 = 115;
	public static final short TOKEN_116 = 116;
	public static final short TOKEN_117 = 117;
	public static final short TOKEN_118 = 118;
	public static final short TOKEN_119 = 119;
	public static final short TOKEN_120 = 120;
	public static final short TOKEN_121 = 121;
	public static final short TOKEN_122 = 122;
	public static final short TOKEN_123 = 123;
	public static final short TOKEN_124 = 124;
	public static final short TOKEN_125 = 125;
	public static final short TOKEN_126 = 126;
	public static final short TOKEN_127 = 127;
	public static final short TOKEN_128 = 128;
	public static final short TOKEN_129 = 129;
	public static final short TOKEN_130 = 130;
	public static final short TOKEN_131 = 131;
	public static final short TOKEN_132 = 132;
	public static final short TOKEN_133 = 133;
	public static final short TOKEN_134 = 134;
	public static final short TOKEN_135 = 135;
	public static final short TOKEN_136 = 136;
	public static final short TOKEN_137 = 137;
	public static final short TOKEN_138 = 138;
	public static final short TOKEN_139 = 139;
	public static final short TOKEN_140 = 140;
	public static final short TOKEN_141 = 141;
	public static final short TOKEN_142 = 142;
	public static final short TOKEN_143 = 143;
	public static final short TOKEN_144 = 144;
	public static final short TOKEN_145 = 145;
	public static final short TOKEN_146 = 146;
	public static final short TOKEN_147 = 147;
	public static final short TOKEN_148 = 148;
	public static final short TOKEN_149 = 149;
	public static final short TOKEN_150 = 150;
	public static final short TOKEN_152 = 152;
	public static final short TOKEN_153 = 153;
	public static final short TOKEN_154 = 154;
	public static final short TOKEN_156 = 156;
	public static final short TOKEN_157 = 157;
	public static final short TOKEN_158 = 158;
	public static final short TOKEN_159 = 159;
	public static final short TOKEN_160 = 160;
	public static final short TOKEN_161 = 161;
	public static final short TOKEN_162 = 162;
	public static final short TOKEN_164 = 164;
	public static final short TOKEN_165 = 165;
	public static final short TOKEN_166 = 166;
	public static final short TOKEN_167 = 167;
	public static final short TOKEN_168 = 168;
	public static final short TOKEN_169 = 169;
	public static final short TOKEN_170 = 170;
	public static final short TOKEN_171 = 171;
	public static final short TOKEN_172 = 172;
	public static final short TOKEN_173 = 173;
	public static final short TOKEN_174 = 174;
	public static final short TOKEN_175 = 175;
	public static final short TOKEN_176 = 176;
	public static final short TOKEN_177 = 177;
	public static final short TOKEN_178 = 178;
	public static final short TOKEN_179 = 179;
	public static final short TOKEN_180 = 180;
	public static final short TOKEN_181 = 181;
	public static final short TOKEN_182 = 182;
	public static final short TOKEN_183 = 183;
	public static final short TOKEN_184 = 184;
	public static final short TOKEN_185 = 185;
	public static final short TOKEN_186 = 186;
	public static final short TOKEN_187 = 187;
	public static final short TOKEN_188 = 188;
	public static final short TOKEN_189 = 189;
	public static final short TOKEN_190 = 190;
	public static final short TOKEN_191 = 191;
	public static final short TOKEN_192 = 192;
	public static final short TOKEN_193 = 193;
	public static final short TOKEN_194 = 194;
	public static final short TOKEN_195 = 195;
	public static final short TOKEN_196 = 196;
	public static final short TOKEN_197 = 197;
	public static final short TOKEN_198 = 198;
	public static final short TOKEN_199 = 199;
	public static final short TOKEN_200 = 200;
	public static final short TOKEN_201 = 201;
	public static final short TOKEN_202 = 202;
	public static final short TOKEN_203 = 203;
	public static final short TOKEN_204 = 204;
	public static final short TOKEN_205 = 205;
	public static final short TOKEN_206 = 206;
	public static final short TOKEN_207 = 207;
	public static final short TOKEN_208 = 208;
	public static final short TOKEN_209 = 209;
	public static final short TOKEN_210 = 210;
	public static final short TOKEN_211 = 211;
	public static final short TOKEN_212 = 212;
	public static final short TOKEN_213 = 213;
	public static final short TOKEN_214 = 214;
	public static final short TOKEN_215 = 215;
	public static final short TOKEN_216 = 216;
	public static final short TOKEN_217 = 217;
	public static final short TOKEN_218 = 218;
	public static final short TOKEN_219 = 219;
	public static final short TOKEN_220 = 220;
	public static final short TOKEN_221 = 221;
	public static final short TOKEN_222 = 222;
	public static final short TOKEN_223 = 223;
	public static final short TOKEN_224 = 224;
	public static final short TOKEN_225 = 225;
	public static final short TOKEN_226 = 226;
	public static final short TOKEN_227 = 227;
	public static final short TOKEN_228 = 228;
	public static final short TOKEN_229 = 229;
	public static final short TOKEN_230 = 230;
	public static final short TOKEN_231 = 231;
	public static final short TOKEN_232 = 232;
	public static final short TOKEN_233 = 233;
	public static final short TOKEN_234 = 234;
	public static final short TOKEN_235 = 235;
	public static final short TOKEN_236 = 236;
	public static final short TOKEN_237 = 237;
	public static final short TOKEN_238 = 238;
	public static final short TOKEN_239 = 239;
	public static final short TOKEN_240 = 240;
	public static final short TOKEN_241 = 241;
	public static final short TOKEN_242 = 242;
	public static final short TOKEN_243 = 243;
	public static final short TOKEN_244 = 244;
	public static final short TOKEN_245 = 245;
	public static final short TOKEN_246 = 246;
	public static final short TOKEN_247 = 247;
	public static final short TOKEN_248 = 248;
	public static final short TOKEN_249 = 249;
	public static final short TOKEN_250 = 250;
	public static final short TOKEN_251 = 251;
	public static final short TOKEN_252 = 252;
	public static final short TOKEN_253 = 253;
	public static final short TOKEN_254 = 254;
	public static final short TOKEN_255 = 255;
	/**
	 * Values from 256 upward no longer fit a byte, which is why every constant here is declared
	 * short; all of them stay well inside the short range of at most 32767.
	 */
	public static final short TOKEN_256 = 256;
	public static final short TOKEN_257 = 257;
	public static final short TOKEN_259 = 259;
	public static final short TOKEN_260 = 260;
	public static final short TOKEN_261 = 261;
	public static final short TOKEN_262 = 262;
	public static final short TOKEN_263 = 263;
	public static final short TOKEN_264 = 264;
	public static final short TOKEN_265 = 265;
	public static final short TOKEN_266 = 266;
	public static final short TOKEN_267 = 267;
	public static final short TOKEN_268 = 268;
	public static final short TOKEN_269 = 269;
	public static final short TOKEN_270 = 270;
	public static final short TOKEN_271 = 271;
	public static final short TOKEN_272 = 272;
	public static final short TOKEN_273 = 273;
	public static final short TOKEN_274 = 274;
	public static final short TOKEN_275 = 275;
	public static final short TOKEN_276 = 276;
	public static final short TOKEN_277 = 277;
	public static final short TOKEN_278 = 278;
	public static final short TOKEN_279 = 279;
	public static final short TOKEN_280 = 280;
	public static final short TOKEN_281 = 281;
	public static final short TOKEN_282 = 282;
	public static final short TOKEN_283 = 283;
	public static final short TOKEN_284 = 284;
	public static final short TOKEN_285 = 285;
	public static final short TOKEN_286 = 286;
	public static final short TOKEN_287 = 287;
	public static final short TOKEN_288 = 288;
	public static final short TOKEN_289 = 289;
	public static final short TOKEN_290 = 290;
	public static final short TOKEN_291 = 291;
	public static final short TOKEN_292 = 292;
	public static final short TOKEN_293 = 293;
	public static final short TOKEN_294 = 294;
	public static final short TOKEN_295 = 295;
	public static final short TOKEN_296 = 296;
	public static final short TOKEN_297 = 297;
	public static final short TOKEN_298 = 298;
	public static final short TOKEN_299 = 299;
	public static final short TOKEN_300 = 300;
	public static final short TOKEN_301 = 301;
	public static final short TOKEN_302 = 302;
	public static final short TOKEN_304 = 304;
	public static final short TOKEN_305 = 305;
	public static final short TOKEN_306 = 306;
	public static final short TOKEN_309 = 309;
	public static final short TOKEN_310 = 310;
	public static final short TOKEN_311 = 311;
	public static final short TOKEN_312 = 312;
	public static final short TOKEN_313 = 313;
	public static final short TOKEN_314 = 314;
	public static final short TOKEN_315 = 315;
	public static final short TOKEN_316 = 316;
	public static final short TOKEN_317 = 317;
	public static final short TOKEN_318 = 318;
	public static final short TOKEN_319 = 319;
	public static final short TOKEN_320 = 320;
	public static final short TOKEN_321 = 321;
	public static final short TOKEN_322 = 322;
	public static final short TOKEN_323 = 323;
	public static final short TOKEN_324 = 324;
	public static final short TOKEN_325 = 325;
	public static final short TOKEN_326 = 326;
	public static final short TOKEN_327 = 327;
	public static final short TOKEN_328 = 328;
	public static final short TOKEN_329 = 329;
	public static final short TOKEN_330 = 330;
	public static final short TOKEN_331 = 331;
	public static final short TOKEN_332 = 332;
	public static final short TOKEN_333 = 333;
	public static final short TOKEN_334 = 334;
	public static final short TOKEN_335 = 335;
	public static final short TOKEN_336 = 336;
	public static final short TOKEN_337 = 337;
	public static final short TOKEN_338 = 338;
	public static final short TOKEN_339 = 339;
	public static final short TOKEN_340 = 340;
	public static final short TOKEN_341 = 341;
	public static final short TOKEN_342 = 342;
	public static final short TOKEN_343 = 343;
	public static final short TOKEN_344 = 344;
	public static final short TOKEN_345 = 345;
	public static final short TOKEN_346 = 346;
	public static final short TOKEN_347 = 347;
	public static final short TOKEN_348 = 348;
	public static final short TOKEN_349 = 349;
	public static final short TOKEN_350 = 350;
	public static final short TOKEN_351 = 351;
	public static final short TOKEN_352 = 352;
	public static final short TOKEN_353 = 353;
	public static final short TOKEN_354 = 354;
	public static final short TOKEN_355 = 355;
	public static final short TOKEN_356 = 356;
	public static final short TOKEN_357 = 357;
	public static final short TOKEN_358 = 358;
	public static final short TOKEN_359 = 359;
	public static final short TOKEN_360 = 360;
	public static final short TOKEN_361 = 361;
	public static final short TOKEN_362 = 362;
	public static final short TOKEN_363 = 363;
	public static final short TOKEN_364 = 364;
	public static final short TOKEN_365 = 365;
	public static final short TOKEN_366 = 366;
	public static final short TOKEN_368 = 368;
	public static final short TOKEN_369 = 369;
	public static final short TOKEN_370 = 370;
	public static final short TOKEN_371 = 371;
	public static final short TOKEN_372 = 372;
	public static final short TOKEN_373 = 373;
	public static final short TOKEN_374 = 374;
	public static final short TOKEN_375 = 375;
	public static final short TOKEN_376 = 376;
	public static final short TOKEN_377 = 377;
	public static final short TOKEN_378 = 378;
	public static final short TOKEN_379 = 379;
	public static final short TOKEN_380 = 380;
	public static final short TOKEN_381 = 381;
	public static final short TOKEN_382 = 382;
	public static final short TOKEN_383 = 383;
	public static final short TOKEN_386 = 386;
	public static final short TOKEN_387 = 387;
	public static final short TOKEN_388 = 388;
	public static final short TOKEN_389 = 389;
	public static final short TOKEN_390 = 390;
	public static final short TOKEN_391 = 391;
	public static final short TOKEN_392 = 392;
	public static final short TOKEN_393 = 393;
	public static final short TOKEN_394 = 394;
	public static final short TOKEN_395 = 395;
	public static final short TOKEN_396 = 396;
	public static final short TOKEN_397 = 397;
	public static final short TOKEN_398 = 398;
	public static final short TOKEN_399 = 399;
	public static final short TOKEN_400 = 400;
	public static final short TOKEN_401 = 401;
	public static final short TOKEN_402 = 402;
	public static final short TOKEN_403 = 403;
	public static final short TOKEN_404 = 404;
	public static final short TOKEN_405 = 405;
	public static final short TOKEN_406 = 406;
	public static final short TOKEN_407 = 407;
	public static final short TOKEN_408 = 408;
	public static final short TOKEN_409 = 409;
	public static final short TOKEN_410 = 410;
	public static final short TOKEN_411 = 411;
	public static final short TOKEN_412 = 412;
	public static final short TOKEN_413 = 413;
	public static final short TOKEN_414 = 414;
	public static final short TOKEN_415 = 415;
	public static final short TOKEN_416 = 416;
	public static final short TOKEN_417 = 417;
	public static final short TOKEN_418 = 418;
	public static final short TOKEN_419 = 419;
	public static final short TOKEN_420 = 420;
	public static final short TOKEN_421 = 421;
	public static final short TOKEN_422 = 422;
	public static final short TOKEN_423 = 423;
	public static final short TOKEN_424 = 424;
	public static final short TOKEN_425 = 425;
	public static final short TOKEN_426 = 426;
	public static final short TOKEN_427 = 427;
	public static final short TOKEN_428 = 428;
	public static final short TOKEN_429 = 429;
	public static final short TOKEN_430 = 430;
	public static final short TOKEN_431 = 431;
	public static final short TOKEN_432 = 432;
	public static final short TOKEN_433 = 433;
	public static final short TOKEN_434 = 434;
	public static final short TOKEN_435 = 435;
	public static final short TOKEN_436 = 436;
	public static final short TOKEN_437 = 437;
	public static final short TOKEN_438 = 438;
	public static final short TOKEN_439 = 439;
	public static final short TOKEN_440 = 440;
	public static final short TOKEN_441 = 441;
	public static final short TOKEN_442 = 442;
	public static final short TOKEN_443 = 443;
	public static final short TOKEN_444 = 444;
	public static final short TOKEN_445 = 445;
	public static final short TOKEN_446 = 446;
	public static final short TOKEN_447 = 447;
	public static final short TOKEN_448 = 448;
	public static final short TOKEN_449 = 449;
	public static final short TOKEN_450 = 450;
	public static final short TOKEN_451 = 451;
	public static final short TOKEN_452 = 452;
	public static final short TOKEN_453 = 453;
	public static final short TOKEN_454 = 454;
	public static final short TOKEN_455 = 455;
	public static final short TOKEN_456 = 456;
	public static final short TOKEN_457 = 457;
	public static final short TOKEN_458 = 458;
	public static final short TOKEN_459 = 459;
	public static final short TOKEN_460 = 460;
	public static final short TOKEN_461 = 461;
	public static final short TOKEN_462 = 462;
	public static final short TOKEN_463 = 463;
	public static final short TOKEN_464 = 464;
	public static final short TOKEN_465 = 465;
	public static final short TOKEN_466 = 466;
	public static final short TOKEN_467 = 467;
	public static final short TOKEN_468 = 468;
	public static final short TOKEN_469 = 469;
	public static final short TOKEN_470 = 470;
	public static final short TOKEN_471 = 471;
	public static final short TOKEN_472 = 472;
	public static final short TOKEN_473 = 473;
	public static final short TOKEN_474 = 474;
	public static final short TOKEN_475 = 475;
	public static final short TOKEN_476 = 476;
	public static final short TOKEN_477 = 477;
	public static final short TOKEN_478 = 478;
	public static final short TOKEN_479 = 479;

    /**
     * Parallel per-column arrays indexed by column position; prepareColumns replaces all five with
     * new arrays sized to the column count, and encodeAllRows reads the first four for every value
     * it writes, so prepareColumns must run first on the same writer.
     */
    protected byte[] columnTypes;
    /**
     * Widths are stored narrowed to short, so a width above 32767 wraps to a negative number.
     */
    protected short[] columnWidths;
    /**
     * Scale and precision are narrowed to byte, so values above 127 wrap negative; encodeAllRows
     * widens them back to short when it passes them to NullLength.writeValue.
     */
    protected byte[] columnScales;
    protected byte[] columnPrecisions;
    /**
     * Filled from each column's key flag in prepareColumns.
     */
    protected boolean[] columnNullFlags;


    /**
        Constructs a row writer
    **/
    protected RowWriter() {
        // Only subclasses create instances, and the column arrays stay null until prepareColumns
        // runs.
        super();
    }


    /**
        Executes this writer for the given source and parameters
        @exception ProtocolException if an error occurs
    **/
    public abstract void execute(ProtocolContext context, SqlSource source, Object[] params) throws ProtocolException;


    /**
        Does nothing by default
        @exception ProtocolException if an error occurs
    **/
    public void release() throws ProtocolException {
    }


    /**
        Encodes the result set and, unless the context says otherwise, sends the closing record
        @param resultSet The result set to encode
        @param batch The value passed on with the closing record
        @param calledFromBatch Whether the client is asked after each row whether to stop
        @exception ProtocolException if an error occurs
    **/
    protected void writeResults(ProtocolContext context, ResultSetReader resultSet,
        short batch, boolean calledFromBatch) throws ProtocolException
    {
        // One buffer serves the whole response; each handoff to the context resets it, so bytes do
        // not pile up from one chunk into the next.
        OutputBuffer buffer = new OutputBuffer();
        // Encode rows
        try {
            // Returns how many rows went out; in batch mode this can be fewer than the result set
            // holds, because the client's answer after any row can stop the loop.
            int rowCount = encodeRows(context, resultSet, buffer, calledFromBatch);
            // Send record
            if (!context.isClosed()) {
                // The closing record is skipped once the context reports it is closed, so nothing
                // more is sent on a finished context.
                sendRecord(context, buffer, batch, rowCount);
            }
        } catch (Exception ex) {
            // Any failure, including a ProtocolException from the calls above, is rewrapped with
            // code 16 and a text from CompressionException.describe, so callers see a single
            // exception type from this method.
            throw new ProtocolException(16,
                CompressionException.describe(ex));
        }
    }

	// sends the closing record with the batch value and the row count
    protected void sendRecord(ProtocolContext context, OutputBuffer buffer, short batch, int rowCount) throws ProtocolException {
        // The context's position is read once and handed to NullLength.writeDoneToken along with
        // the other token fields.
        long contextId = context.getPosition();
        // Every send in this method uses the same occur value 4 as the descriptor and row sends.
        short state = 4;

        // Hands over any bytes still in the buffer with flag 0, so the done token is written into
        // an empty buffer and goes out in its own chunk.
        writeBooleanFlag(context, state, buffer, false);

        // The done token gets the fixed value 16, the caller's batch value and the row count; for
        // a result of three rows the count argument is 3.
        NullLength.writeDoneToken(buffer, contextId, (short) 16, batch, rowCount);
        // The done token is sent with flag 3, the value writeBooleanFlag maps true to, while every
        // earlier chunk in the response goes out with flag 0.
        writeBooleanFlag(context, state, buffer, true);
    }


    /**
        Writes the column descriptors and all rows
        @param resultSet The result set to encode
        @param calledFromBatch Whether the client is asked after each row whether to stop
        @return The number of rows written
        @exception ProtocolException if an error occurs
    **/
    protected int encodeRows(ProtocolContext context, ResultSetReader resultSet,
        OutputBuffer buffer, boolean calledFromBatch) throws ProtocolException
    {
        // Stays 0 only until encodeAllRows returns; a failure before then throws, so the value is
        // returned only on success.
        int rowCount = 0;
        // Passing this null cursor to the context clears any cursor left from an earlier call
        // before descriptors and rows are encoded.
        FetchCursor cursor = null;
        try {
          // Clear cursor
          context.setCursor(cursor);
            // Encode columns
          prepareColumns(context, resultSet, buffer);
          // Must follow prepareColumns, because encodeAllRows reads the column arrays that call
          // fills in.
          rowCount = encodeAllRows(context, resultSet, buffer, calledFromBatch);
          // A final send with flag 0 follows the rows unless the context closed in the meantime.
          if (!context.isClosed()) {
            writeFlag(context, (short)4, buffer, 0);
          }
        } catch (Exception ex) {
            // Same rewrapping as in writeResults: any exception becomes a ProtocolException with
            // code 16.
            throw new ProtocolException(16,
                CompressionException.describe(ex));
        }
        return rowCount;
    }

    protected int encodeAllRows(ProtocolContext context, ResultSetReader resultSet,
        OutputBuffer buffer, boolean calledFromBatch) throws ProtocolException {
        // Position and collation are read once and reused for every value in every row.
        long contextId = context.getPosition();
        Collation collation = context.getCollation();
        int rowCount = 0;
        int columnCount = resultSet.getColumnCount();
        boolean cancelled = false;
        // A cursor found here is advanced on a stop instead of replaced, and is closed and cleared
        // when the loop ends without a stop.
        FetchCursor cursor = context.getCursor();
        try {
            // Reads until next returns false, or until a batch stop breaks out; each row starts
            // with the byte -47 in the buffer, followed by its values in column order.
            while (resultSet.next()) {
                // Begin row
                buffer.write(-47);

                // Encode columns
                for (int i = 0; i < columnCount; i++) {
                    // Values are read by zero-based column index, the same index used for the
                    // arrays filled in prepareColumns.
                    Object value = resultSet.getValue(i);
                    byte type = columnTypes[i];
                    short width = columnWidths[i];
                    byte scale = columnScales[i];
                    byte precision = columnPrecisions[i];
                    // Each value is encoded with its column's stored type, width, scale and
                    // precision, so rows always match the descriptors written earlier.
                    NullLength.writeValue(buffer, contextId, type,
                            collation, width, (short) scale, (short) precision, value);
                }
                // Counted before the stop check, so the row after which the client stops is
                // included; stopping after the third row leaves rowCount at 3.
                rowCount++;
                // In batch mode each row is handed over via readFlag and the context's answer
                // decides whether to continue; otherwise writeFlag sends it with flag 0 and the
                // loop runs until the result set is exhausted.
                if (calledFromBatch) {
                    // Stop when the client's answer says so and remember where
                    cancelled = readFlag(context, (short) 4, buffer, 0);
                    // On a stop the position is saved: an existing cursor is advanced by rowCount,
                    // otherwise a new FetchCursor keeps this writer, the open result set and
                    // rowCount in the context.
                    if (cancelled) {
                        if (cursor != null) {
                            cursor.advance(rowCount);
                        } else {
                            context.setCursor(
                                new FetchCursor(this, resultSet, rowCount));
                        }
                        // Leaves cancelled true, which keeps the cursor alive past the cleanup
                        // after the loop.
                        break;
                    }
                } else
                    writeFlag(context, (short)4, buffer, 0);
            }
        } catch (Exception ex) {
            // Exceptions from reading, encoding or sending are rewrapped with code 16, as in the
            // other encoding methods.
            throw new ProtocolException(16,
                CompressionException.describe(ex));
        }

        // Release the cursor once all rows were written
        if (!cancelled && cursor != null) {
            // Only a cursor that the context held when this method started is closed here; a
            // cursor created during a stop has cancelled true and is left in place.
            cursor.close(context);
            // After clearing, the next call starts without a saved position.
            context.setCursor((FetchCursor) null);
        }

        // Counts rows written in this call only; rows written before an earlier stop are not
        // included, since the count starts at 0.
        return rowCount;
    }


    /**
        Writes the column descriptors and fills the column arrays
        @param resultSet The result set whose columns are described
        @exception IOException if an I/O error occurs
        @exception ProtocolException if an error occurs
    **/
    protected void prepareColumns(ProtocolContext context, ResultSetReader resultSet,
        OutputBuffer buffer) throws IOException, ProtocolException
    {
        // Position and collation go into every column descriptor written below.
        long contextId = context.getPosition();
        Collation collation = context.getCollation();

       // Create arrays
        int columnCount = resultSet.getColumnCount();
        // All five arrays are recreated on each call, so a writer reused for another result set
        // drops the previous column layout.
        columnTypes = new byte[columnCount];
        columnWidths = new short[columnCount];
        columnScales = new byte[columnCount];
        columnPrecisions = new byte[columnCount];
        columnNullFlags = new boolean[columnCount];
        try {
            // The descriptor block opens with the byte -127 followed by the column count written
            // as a short.
            buffer.write(-127);
            buffer.writeShort(columnCount);

            // Encode columns
            TdsColumnInfo column = new TdsColumnInfo();
            // When metadata is null, writeColumnInfo receives null for the name array and still
            // gets each column's own name.
            Metadata rsMetaData = resultSet.getMetadata();
            String[] columnNames = (rsMetaData == null)? null : rsMetaData.getNames();

            // One TdsColumnInfo instance is refilled by describe for each index, so its fields
            // only ever hold the current column.
            for (int i = 0; i < columnCount; i++) {
                // Flag bits are 1 for nullable, 4 for writable and 16 for key; a nullable,
                // writable key column gets 1|4|16 = 21, and a read-only, non-nullable, non-key
                // column gets 0.
                short flags = 0;
                // Get column info
                resultSet.describe(i, column);

                // Set column flags
                if (column.nullable)
                    flags |= 1;
                if (!column.readOnly)
                    flags |= 4;
                if (column.key)
                    flags |= 16;

                // Writes the descriptor with the 0 argument, the flags and the column's narrowed
                // width, scale and precision; the same narrowed values are stored below, so rows
                // are encoded with exactly what the descriptor announced.
                NullLength.writeColumnInfo(buffer, contextId, columnNames, column.name, 0,
                        column.type, (short)column.width, (byte)column.scale, (byte)column.precision, flags, collation);

                // Add columns to arrays
                columnTypes[i] = column.type;
                columnWidths[i] = (short)column.width;
                columnScales[i] = (byte)column.scale;
                columnPrecisions[i] = (byte)column.precision;
                // This array records the key flag, not nullability.
                columnNullFlags[i] = column.key;
                // Each descriptor goes out as its own chunk with flag 0, resetting the buffer
                // before the next column.
                writeBooleanFlag(context, (short)4, buffer, false);
            }
        } catch (IOException ex) {
            // IOException and ProtocolException are rethrown unchanged, and unchecked exceptions
            // are not caught here, so they pass through to encodeRows, which rewraps them.
            throw ex;
        } catch (ProtocolException ex2) {
            throw ex2;
        }
    }

    /**
        Hands the buffered data to the context and returns its answer
        @return The context's answer
    **/
    static boolean readFlag(ProtocolContext context, short occur, OutputBuffer buffer, int len) {
        // ask receives the occur value, the buffered bytes and len, and its boolean answer is
        // returned; the buffer is reset once ask returns, so the next chunk starts empty.
        boolean flags = context.ask(occur, buffer.toByteArray(), len);
        buffer.reset();
        return flags;
    }

    /**
        Hands the buffered data to the context with the given flags
    **/
    static void writeFlag(ProtocolContext context, short occur,
        OutputBuffer buffer, int flags) {
        // send receives the occur value, the buffered bytes and the flags; resetting afterwards
        // lets the same buffer collect the next chunk.
        context.send(occur, buffer.toByteArray(), flags);
        buffer.reset();
    }

    static void writeBooleanFlag(ProtocolContext context, short occur,
            OutputBuffer buffer, boolean flags) {
        // Maps true to 3 and false to 0, the only two flag values this method can produce.
        int intflag = flags? 3 : 0;
        context.send(occur, buffer.toByteArray(), intflag);
        buffer.reset();
    }

    /**
        Creates a statement for the request's SQL and binds it
        @exception ProtocolException if an error occurs
    **/
    BoundStatement createStatement(ProtocolContext context, SqlSource request, int returnCount,
                                                FreshBooksConnection connection, int[] updateCount)
            throws ProtocolException
    {
        try {
            String sql = null;
            // A statement from the request takes priority and is turned into SQL; without one, the
            // request's raw text is used as the SQL.
            Statement2 spp = request.getStatement();
            if (spp != null) {
                // With the SupportSchemaName setting on, the table entry is moved to the
                // schema-qualified name in both maps and in the statement's own name fields before
                // any SQL is generated.
                if (ConfigRegistry.h.getBoolean("SupportSchemaName")) {
                    // Re-key the table entries under the schema-qualified name
                    Token instance;
                    Metadata qualified;
                    String temps;
                    String name;
                    // Each value is read before its key is removed, so it can be re-inserted
                    // unchanged under the new name.
                    temps = spp.tables.get(spp.tableName);
                    spp.tables.remove(spp.tableName);
                    instance = spp.nameTokens.get(spp.tableToken.text);
                    spp.nameTokens.remove(spp.tableToken.text);
                    // If parseName yields schema sales and name orders, both the table name and
                    // the token text become sales.orders.
                    qualified = SqlSource.parseName(spp.tableToken.text);
                    name = qualified.schema + "." + qualified.name;
                    spp.tableName = name;
                    spp.tableToken.text = name;

                    spp.tables.put(name, temps);
                    spp.nameTokens.put(name, instance);
                }

                // Identifiers are quoted only when both quote settings are non-empty; if either is
                // empty the default toSql is used.
                String left = ConfigRegistry.h.getString("IdentifierOpenQuote");
                String right = ConfigRegistry.h.getString("IdentifierCloseQuote");
                if (StringUtil.isEmpty(left) || StringUtil.isEmpty(right) ) {
                    sql = spp.toSql();
                } else {
                    // The pattern wraps a placeholder between the two quote strings; with left [
                    // and right ] it becomes [%s].
                    FormatOptions options = new FormatOptions(left + "%s" + right, "@", true, false, true, false, false);
                    sql = spp.toSql(options);
                }
            } else {
                sql = request.getText();
            }
            // Only one statement is parsed from the SQL text, and that parse feeds both the
            // executor and the statement run below.
            ParsedQuery parser = ParsedQuery.parseOne(sql);
            CommandExecutor exec = new CommandExecutor();
            exec.setConnection(connection);
            // The executor's mode is set to 1 and then copied onto the statement, so the two
            // agree.
            exec.setMode(1);
            exec.setCommand(parser);
            QueryExecutor2 statement = new QueryExecutor2(connection);
            statement.state = exec;
            // returnCount becomes the statement's batch size.
            statement.batchSize = returnCount;
            statement.mode = exec.getMode();

            PreparedQuery proxy = statement.execute(parser);
            // Only the first affected-row count is copied, and only when the caller passed a
            // non-empty array; null or an empty array skips the copy.
            if ((updateCount != null) && (updateCount.length > 0)) {
                updateCount[0] = statement.affectedRows[0];
            }
            // Return new statement
            return new BoundStatement(request.getStatement(), proxy, context.getPosition());
        } catch (Exception ex) {
            // Any failure while building or running the statement is rewrapped with code 15,
            // unlike the encoding methods, which use 16.
            throw new ProtocolException(15,
                CompressionException.describe(ex));
        }
    }
}
