/*
 * Declares numbered integer ids as interface fields, which Java makes public, static and final
 * compile-time constants. The values are not unique: they form runs that each restart from 0 or 1,
 * so ids from different runs can hold the same number. Callers compile these values in, so
 * changing one needs those callers recompiled.
 */
package com.tf.calc.ui;

/**
 * An id's value only has a meaning together with the run it belongs to; ids from two runs with
 * equal numbers, such as DISPLAY_ID_1 and DISPLAY_ID_99 (both 0), give duplicate case labels in
 * one switch and fail to compile.
 */
public interface DisplayIdConstants {

	/**
	 * First run: DISPLAY_ID_1 to DISPLAY_ID_98 count up from 0 to 97, each value one less than the
	 * number in its name.
	 */
	int DISPLAY_ID_1 = 0;

	int DISPLAY_ID_2 = 1;

	int DISPLAY_ID_3 = 2;

	int DISPLAY_ID_4 = 3;

	int DISPLAY_ID_5 = 4;

	int DISPLAY_ID_6 = 5;

	int DISPLAY_ID_7 = 6;

	int DISPLAY_ID_8 = 7;

	int DISPLAY_ID_9 = 8;

	int DISPLAY_ID_10 = 9;

	int DISPLAY_ID_11 = 10;

	int DISPLAY_ID_12 = 11;

	int DISPLAY_ID_13 = 12;

	int DISPLAY_ID_14 = 13;

	int DISPLAY_ID_15 = 14;

	int DISPLAY_ID_16 = 15;

	int DISPLAY_ID_17 = 16;

	int DISPLAY_ID_18 = 17;

	int DISPLAY_ID_19 = 18;

	int DISPLAY_ID_20 = 19;

	int DISPLAY_ID_21 = 20;

	int DISPLAY_ID_22 = 21;

	int DISPLAY_ID_23 = 22;

	int DISPLAY_ID_24 = 23;

	int DISPLAY_ID_25 = 24;

	int DISPLAY_ID_26 = 25;

	int DISPLAY_ID_27 = 26;

	int DISPLAY_ID_28 = 27;

	int DISPLAY_ID_29 = 28;

	int DISPLAY_ID_30 = 29;

	int DISPLAY_ID_31 = 30;

	int DISPLAY_ID_32 = 31;

	int DISPLAY_ID_33 = 32;

	int DISPLAY_ID_34 = 33;

	int DISPLAY_ID_35 = 34;

	int DISPLAY_ID_36 = 35;

	int DISPLAY_ID_37 = 36;

	int DISPLAY_ID_38 = 37;

	int DISPLAY_ID_39 = 38;

	int DISPLAY_ID_40 = 39;

	int DISPLAY_ID_41 = 40;

	int DISPLAY_ID_42 = 41;

	int DISPLAY_ID_43 = 42;

	int DISPLAY_ID_44 = 43;

	int DISPLAY_ID_45 = 44;

	int DISPLAY_ID_46 = 45;

	int DISPLAY_ID_47 = 46;

	int DISPLAY_ID_48 = 47;

	int DISPLAY_ID_49 = 48;

	int DISPLAY_ID_50 = 49;

	int DISPLAY_ID_51 = 50;

	int DISPLAY_ID_52 = 51;

	int DISPLAY_ID_53 = 52;

	int DISPLAY_ID_54 = 53;

	int DISPLAY_ID_55 = 54;

	int DISPLAY_ID_56 = 55;

	int DISPLAY_ID_57 = 56;

	int DISPLAY_ID_58 = 57;

	int DISPLAY_ID_59 = 58;

	int DISPLAY_ID_60 = 59;

	int DISPLAY_ID_61 = 60;

	int DISPLAY_ID_62 = 61;

	int DISPLAY_ID_63 = 62;

	int DISPLAY_ID_64 = 63;

	int DISPLAY_ID_65 = 64;

	int DISPLAY_ID_66 = 65;

	int DISPLAY_ID_67 = 66;

	int DISPLAY_ID_68 = 67;

	int DISPLAY_ID_69 = 68;

	int DISPLAY_ID_70 = 69;

	int DISPLAY_ID_71 = 70;

	int DISPLAY_ID_72 = 71;

	int DISPLAY_ID_73 = 72;

	int DISPLAY_ID_74 = 73;

	int DISPLAY_ID_75 = 74;

	int DISPLAY_ID_76 = 75;

	int DISPLAY_ID_77 = 76;

	int DISPLAY_ID_78 = 77;

	int DISPLAY_ID_79 = 78;

	int DISPLAY_ID_80 = 79;

	int DISPLAY_ID_81 = 80;

	int DISPLAY_ID_82 = 81;

	int DISPLAY_ID_83 = 82;

	int DISPLAY_ID_84 = 83;

	int DISPLAY_ID_85 = 84;

	int DISPLAY_ID_86 = 85;

	int DISPLAY_ID_87 = 86;

	int DISPLAY_ID_88 = 87;

	int DISPLAY_ID_89 = 88;

	int DISPLAY_ID_90 = 89;

	int DISPLAY_ID_91 = 90;

	int DISPLAY_ID_92 = 91;

	int DISPLAY_ID_93 = 92;

	int DISPLAY_ID_94 = 93;

	int DISPLAY_ID_95 = 94;

	int DISPLAY_ID_96 = 95;

	int DISPLAY_ID_97 = 96;

	int DISPLAY_ID_98 = 97;

	/**
	 * Second run, restarting at 0: DISPLAY_ID_99 to DISPLAY_ID_136 hold 0 to 37.
	 */
	int DISPLAY_ID_99 = 0;

	int DISPLAY_ID_100 = 1;

	int DISPLAY_ID_101 = 2;

	int DISPLAY_ID_102 = 3;

	int DISPLAY_ID_103 = 4;

	int DISPLAY_ID_104 = 5;

	int DISPLAY_ID_105 = 6;

	int DISPLAY_ID_106 = 7;

	int DISPLAY_ID_107 = 8;

	int DISPLAY_ID_108 = 9;

	int DISPLAY_ID_109 = 10;

	int DISPLAY_ID_110 = 11;

	int DISPLAY_ID_111 = 12;

	int DISPLAY_ID_112 = 13;

	int DISPLAY_ID_113 = 14;

	int DISPLAY_ID_114 = 15;

	int DISPLAY_ID_115 = 16;

	int DISPLAY_ID_116 = 17;

	int DISPLAY_ID_117 = 18;

	int DISPLAY_ID_118 = 19;

	int DISPLAY_ID_119 = 20;

	int DISPLAY_ID_120 = 21;

	int DISPLAY_ID_121 = 22;

	int DISPLAY_ID_122 = 23;

	int DISPLAY_ID_123 = 24;

	int DISPLAY_ID_124 = 25;

	int DISPLAY_ID_125 = 26;

	int DISPLAY_ID_126 = 27;

	int DISPLAY_ID_127 = 28;

	int DISPLAY_ID_128 = 29;

	int DISPLAY_ID_129 = 30;

	int DISPLAY_ID_130 = 31;

	int DISPLAY_ID_131 = 32;

	int DISPLAY_ID_132 = 33;

	int DISPLAY_ID_133 = 34;

	int DISPLAY_ID_134 = 35;

	int DISPLAY_ID_135 = 36;

	int DISPLAY_ID_136 = 37;

	/**
	 * DISPLAY_ID_137 to DISPLAY_ID_140 restart again and hold 0 to 3.
	 */
	int DISPLAY_ID_137 = 0;

	int DISPLAY_ID_138 = 1;

	int DISPLAY_ID_139 = 2;

	int DISPLAY_ID_140 = 3;

	/**
	 * These two break the count-from-zero pattern with 78 and 79, values the first run also gives
	 * to DISPLAY_ID_79 and DISPLAY_ID_80.
	 */
	int DISPLAY_ID_141 = 78;

	int DISPLAY_ID_142 = 79;

	/**
	 * DISPLAY_ID_143 to DISPLAY_ID_146 hold 0 to 3, the same values as the four ids starting at
	 * DISPLAY_ID_137.
	 */
	int DISPLAY_ID_143 = 0;

	int DISPLAY_ID_144 = 1;

	int DISPLAY_ID_145 = 2;

	int DISPLAY_ID_146 = 3;

	/**
	 * DISPLAY_ID_147 to DISPLAY_ID_154 hold 0 to 7.
	 */
	int DISPLAY_ID_147 = 0;

	int DISPLAY_ID_148 = 1;

	int DISPLAY_ID_149 = 2;

	int DISPLAY_ID_150 = 3;

	int DISPLAY_ID_151 = 4;

	int DISPLAY_ID_152 = 5;

	int DISPLAY_ID_153 = 6;

	int DISPLAY_ID_154 = 7;

	/**
	 * DISPLAY_ID_155 to DISPLAY_ID_205 hold 0 to 50, one value per id.
	 */
	int DISPLAY_ID_155 = 0;

	int DISPLAY_ID_156 = 1;

	int DISPLAY_ID_157 = 2;

	int DISPLAY_ID_158 = 3;

	int DISPLAY_ID_159 = 4;

	int DISPLAY_ID_160 = 5;

	int DISPLAY_ID_161 = 6;

	int DISPLAY_ID_162 = 7;

	int DISPLAY_ID_163 = 8;

	int DISPLAY_ID_164 = 9;

	int DISPLAY_ID_165 = 10;

	int DISPLAY_ID_166 = 11;

	int DISPLAY_ID_167 = 12;

	int DISPLAY_ID_168 = 13;

	int DISPLAY_ID_169 = 14;

	int DISPLAY_ID_170 = 15;

	int DISPLAY_ID_171 = 16;

	int DISPLAY_ID_172 = 17;

	int DISPLAY_ID_173 = 18;

	int DISPLAY_ID_174 = 19;

	int DISPLAY_ID_175 = 20;

	int DISPLAY_ID_176 = 21;

	int DISPLAY_ID_177 = 22;

	int DISPLAY_ID_178 = 23;

	int DISPLAY_ID_179 = 24;

	int DISPLAY_ID_180 = 25;

	int DISPLAY_ID_181 = 26;

	int DISPLAY_ID_182 = 27;

	int DISPLAY_ID_183 = 28;

	int DISPLAY_ID_184 = 29;

	int DISPLAY_ID_185 = 30;

	int DISPLAY_ID_186 = 31;

	int DISPLAY_ID_187 = 32;

	int DISPLAY_ID_188 = 33;

	int DISPLAY_ID_189 = 34;

	int DISPLAY_ID_190 = 35;

	int DISPLAY_ID_191 = 36;

	int DISPLAY_ID_192 = 37;

	int DISPLAY_ID_193 = 38;

	int DISPLAY_ID_194 = 39;

	int DISPLAY_ID_195 = 40;

	int DISPLAY_ID_196 = 41;

	int DISPLAY_ID_197 = 42;

	int DISPLAY_ID_198 = 43;

	int DISPLAY_ID_199 = 44;

	int DISPLAY_ID_200 = 45;

	int DISPLAY_ID_201 = 46;

	int DISPLAY_ID_202 = 47;

	int DISPLAY_ID_203 = 48;

	int DISPLAY_ID_204 = 49;

	int DISPLAY_ID_205 = 50;

	/**
	 * DISPLAY_ID_206 to DISPLAY_ID_211 hold 0 to 5.
	 */
	int DISPLAY_ID_206 = 0;

	int DISPLAY_ID_207 = 1;

	int DISPLAY_ID_208 = 2;

	int DISPLAY_ID_209 = 3;

	int DISPLAY_ID_210 = 4;

	int DISPLAY_ID_211 = 5;

	/**
	 * DISPLAY_ID_212 to DISPLAY_ID_219 hold 0 to 7.
	 */
	int DISPLAY_ID_212 = 0;

	int DISPLAY_ID_213 = 1;

	int DISPLAY_ID_214 = 2;

	int DISPLAY_ID_215 = 3;

	int DISPLAY_ID_216 = 4;

	int DISPLAY_ID_217 = 5;

	int DISPLAY_ID_218 = 6;

	int DISPLAY_ID_219 = 7;

	/**
	 * DISPLAY_ID_220 to DISPLAY_ID_225 hold 0 to 5.
	 */
	int DISPLAY_ID_220 = 0;

	int DISPLAY_ID_221 = 1;

	int DISPLAY_ID_222 = 2;

	int DISPLAY_ID_223 = 3;

	int DISPLAY_ID_224 = 4;

	int DISPLAY_ID_225 = 5;

	/**
	 * DISPLAY_ID_226 to DISPLAY_ID_230 hold 0 to 4.
	 */
	int DISPLAY_ID_226 = 0;

	int DISPLAY_ID_227 = 1;

	int DISPLAY_ID_228 = 2;

	int DISPLAY_ID_229 = 3;

	int DISPLAY_ID_230 = 4;

	/**
	 * DISPLAY_ID_231 to DISPLAY_ID_236 hold 0 to 5.
	 */
	int DISPLAY_ID_231 = 0;

	int DISPLAY_ID_232 = 1;

	int DISPLAY_ID_233 = 2;

	int DISPLAY_ID_234 = 3;

	int DISPLAY_ID_235 = 4;

	int DISPLAY_ID_236 = 5;

	/**
	 * DISPLAY_ID_237 to DISPLAY_ID_244 hold 0 to 7.
	 */
	int DISPLAY_ID_237 = 0;

	int DISPLAY_ID_238 = 1;

	int DISPLAY_ID_239 = 2;

	int DISPLAY_ID_240 = 3;

	int DISPLAY_ID_241 = 4;

	int DISPLAY_ID_242 = 5;

	int DISPLAY_ID_243 = 6;

	int DISPLAY_ID_244 = 7;

	/**
	 * DISPLAY_ID_245 to DISPLAY_ID_254 hold 0 to 9.
	 */
	int DISPLAY_ID_245 = 0;

	int DISPLAY_ID_246 = 1;

	int DISPLAY_ID_247 = 2;

	int DISPLAY_ID_248 = 3;

	int DISPLAY_ID_249 = 4;

	int DISPLAY_ID_250 = 5;

	int DISPLAY_ID_251 = 6;

	int DISPLAY_ID_252 = 7;

	int DISPLAY_ID_253 = 8;

	int DISPLAY_ID_254 = 9;

	/**
	 * The last run starts at 1 instead of 0: DISPLAY_ID_255 to DISPLAY_ID_282 hold 1 to 28.
	 */
	int DISPLAY_ID_255 = 1;

	int DISPLAY_ID_256 = 2;

	int DISPLAY_ID_257 = 3;

	int DISPLAY_ID_258 = 4;

	int DISPLAY_ID_259 = 5;

	int DISPLAY_ID_260 = 6;

	int DISPLAY_ID_261 = 7;

	int DISPLAY_ID_262 = 8;

	int DISPLAY_ID_263 = 9;

	int DISPLAY_ID_264 = 10;

	int DISPLAY_ID_265 = 11;

	int DISPLAY_ID_266 = 12;

	int DISPLAY_ID_267 = 13;

	int DISPLAY_ID_268 = 14;

	int DISPLAY_ID_269 = 15;

	int DISPLAY_ID_270 = 16;

	int DISPLAY_ID_271 = 17;

	int DISPLAY_ID_272 = 18;

	int DISPLAY_ID_273 = 19;

	int DISPLAY_ID_274 = 20;

	int DISPLAY_ID_275 = 21;

	int DISPLAY_ID_276 = 22;

	int DISPLAY_ID_277 = 23;

	int DISPLAY_ID_278 = 24;

	int DISPLAY_ID_279 = 25;

	int DISPLAY_ID_280 = 26;

	int DISPLAY_ID_281 = 27;

	int DISPLAY_ID_282 = 28;

	/**
	 * DISPLAY_ID_283 takes 70 out of sequence, and no other id in this run holds 70; the count
	 * picks up at 29 with the next id.
	 */
	int DISPLAY_ID_283 = 70;

	/**
	 * DISPLAY_ID_284 to DISPLAY_ID_315 continue from 29 to 60.
	 */
	int DISPLAY_ID_284 = 29;

	int DISPLAY_ID_285 = 30;

	int DISPLAY_ID_286 = 31;

	int DISPLAY_ID_287 = 32;

	int DISPLAY_ID_288 = 33;

	int DISPLAY_ID_289 = 34;

	int DISPLAY_ID_290 = 35;

	int DISPLAY_ID_291 = 36;

	int DISPLAY_ID_292 = 37;

	int DISPLAY_ID_293 = 38;

	int DISPLAY_ID_294 = 39;

	int DISPLAY_ID_295 = 40;

	int DISPLAY_ID_296 = 41;

	int DISPLAY_ID_297 = 42;

	int DISPLAY_ID_298 = 43;

	int DISPLAY_ID_299 = 44;

	int DISPLAY_ID_300 = 45;

	int DISPLAY_ID_301 = 46;

	int DISPLAY_ID_302 = 47;

	int DISPLAY_ID_303 = 48;

	int DISPLAY_ID_304 = 49;

	int DISPLAY_ID_305 = 50;

	int DISPLAY_ID_306 = 51;

	int DISPLAY_ID_307 = 52;

	int DISPLAY_ID_308 = 53;

	int DISPLAY_ID_309 = 54;

	int DISPLAY_ID_310 = 55;

	int DISPLAY_ID_311 = 56;

	int DISPLAY_ID_312 = 57;

	int DISPLAY_ID_313 = 58;

	int DISPLAY_ID_314 = 59;

	int DISPLAY_ID_315 = 60;

	/**
	 * After 60 the run skips values: this id takes 62, and no id in the run holds 61 or 63 to 65.
	 */
	int DISPLAY_ID_316 = 62;

	/**
	 * DISPLAY_ID_317 to DISPLAY_ID_320 hold 66 to 69, so every value from 1 to 70 except 61 and 63
	 * to 65 appears exactly once in this last run.
	 */
	int DISPLAY_ID_317 = 66;

	int DISPLAY_ID_318 = 67;

	int DISPLAY_ID_319 = 68;

	int DISPLAY_ID_320 = 69;

}
