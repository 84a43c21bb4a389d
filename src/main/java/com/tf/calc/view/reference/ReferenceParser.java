/*
 * Finds cell references in formula text in two directions. parse walks a formula that starts with
 * '=' one character at a time and splits tokens at operators, spaces and separators. It tracks
 * sheet prefixes before '!' and range halves around ':', and collects each token that parses as a
 * reference into a CellRangeList. References with a prefix are stored as DialogHost elements.
 * highlightRanges goes the other way: it turns each distinct element back into text and scans the
 * formula given to setFormula for each occurrence. The scan state (tokenStart, pendingName,
 * position, currentElement and the flags) lives in fields, so two interleaved scans on one
 * instance would mix their state.
 */
package com.tf.calc.view.reference;

import com.tf.calcview.control.text.ColoredRange;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CellRangeList;
import com.tf.ccdoc.DialogHost;
import com.tf.xcom.format.LocaleSymbols;

import java.awt.Color;
import java.util.ArrayList;

public class ReferenceParser implements ColorPalette {
	private String formula;
  	private CcDocumentRowRange currentElement;
  	
  	private CalcBook context;
	
  	private int position;
  	
  	/**
  	 * Out-parameter of scanFor. [0] holds the start index of a match, or -1 when there is none,
  	 * and [1] holds the inclusive end index.
  	 */
  	int[] matchIndices = new int[2];
  	
  	/**
  	 * Index where the current token begins. The value 1 skips the leading '='.
  	 */
  	int tokenStart = 1;
  	
  	/**
  	 * First part of the reference being built. In literalMode, pendingValue then holds the part
  	 * after ':'.
  	 */
  	String pendingName = null;
  	
  	String pendingValue = null;
  	
  	/**
  	 * Sheet name taken from the text before '!'. For a first:last prefix, refPrefix and refSuffix
  	 * hold the two sheet names.
  	 */
  	String refPrefix = null;
  	
  	String refSuffix = null;
  	
	boolean literalMode = false;
	
	/**
	 * Set when the prefix names the sheet being parsed. A reference is kept when this is set or
	 * when it has no prefix at all, so a prefix naming another sheet drops the reference.
	 */
	boolean rangeMode = false;
	
	boolean hasColon = false;
	
	/**
	 * Flipped at every single quote, so separators inside a quoted sheet name do not end the
	 * token.
	 */
	boolean inQuotes = false;
	
	public final void setFormula(String formulaText) {
		this.formula = formulaText;
	}	
	
	/**
	 * Called at a separator. The first nonblank token becomes pendingName. If a name is already
	 * pending outside literalMode, that name is parsed as a single reference and the new token
	 * takes its place. In literalMode the token becomes the second half of the range instead.
	 * Blank tokens, such as those between two spaces, do nothing. Parse failures are swallowed, so
	 * words that are not references drop out.
	 */
	private void flushToken(CellRange cellRange, String text, int end) {
		String token = text.substring(this.tokenStart, end);
		
		if (token.trim().length() > 0) {
			if (this.pendingName == null) {
				this.pendingName = token;
			} else {
				if (this.literalMode) {
					this.pendingValue = token;
				} else {
					CcDocumentRowRange element;

					try {
						if ((this.refPrefix == null) || this.rangeMode) {
							if (this.refPrefix != null) {
								DialogHost dialogHost = new DialogHost();
								int sheetIndex = cellRange.getSheetIndex();
								dialogHost.setSheetIndex(sheetIndex);
								element = dialogHost;
							} else {
								element = new CcDocumentRowRange();
							}

							CcDocumentRowRange.parse(element, 0, 0, this.pendingName, false);
							cellRange.addElement(element);

							this.rangeMode = false;
						}
					} catch (Exception exception) {
						// tokens that are no valid reference are skipped
					}

					this.pendingName = token;
				}
			}
		}
	}
	
	/**
	 * At ':', tests whether the text so far is the first half of a range. It tries the string form
	 * of parse first and then the char-array form. On success it records the half and sets
	 * literalMode, so the next token becomes the range end. On false, tokenStart stays put and the
	 * ':' remains inside the current token.
	 */
	private boolean tryLiteral(CellRange cellRange, String text, int end) {
		String token = text.substring(this.tokenStart, end);

		if (this.pendingName == null) {
			CcDocumentRowRange element = new CcDocumentRowRange();

			try {
				CcDocumentRowRange.parse(element, 0, 0, token, false);
				this.pendingName = token;
				this.literalMode = true;
				return true;
			} catch (Exception exception) {
				try {
					CcDocumentRowRange.parse(element, 0, 0, token.toCharArray(), 0, token.length(), 1, false, 1);
					this.pendingName = token;
					this.literalMode = true;
					return true;
				} catch (Exception exception2) {
				}
			}
		} else {
			if (token.trim().length() <= 0) {
			}
		}

		return false;
	}
	
	/**
	 * At '!', strips surrounding quotes, so 'My Sheet' becomes My Sheet, and splits first:last
	 * prefixes at the colon. For a colon prefix, a substring test decides rangeMode, so
	 * "Sheet1:Sheet3" matches when parsing either Sheet1 or Sheet3. A single name must match
	 * exactly.
	 */
	private void handleSheetPrefix(ActiveSheet sheet, CellRange cellRange, String text, int end) {
		String token = text.substring(this.tokenStart, end);

		if ((token.length() > 1) && token.startsWith("'") && token.endsWith("'")) {
			token = token.substring(1, token.length() - 1);
		}

		this.rangeMode = false;

		int colonIndex = token.indexOf(':');

		if (colonIndex > -1) {
			this.hasColon = true;
			this.refPrefix = token.substring(0, colonIndex);
			this.refSuffix = token.substring(colonIndex + 1);

			if (token.indexOf(sheet.getSheetName()) > -1) {
				this.rangeMode = true;
			}
		} else {
			this.hasColon = false;
			this.refPrefix = token;

			if (token.equals(sheet.getSheetName())) {
				this.rangeMode = true;
			}
		}
	}
	
	/**
	 * Emits the pending reference. parse calls this for every ordinary character as well as at
	 * operators and at the end of the text, so a name left pending after a space is emitted as
	 * soon as the next token starts. A plain name is parsed as one reference; a name plus
	 * pendingValue is parsed as the area "name:value". A first:last prefix gives a DialogHost
	 * spanning both sheet indexes; otherwise the DialogHost gets the list's sheet index. The state
	 * is cleared even when parsing failed.
	 */
	private void flushOperand(CellRange cellRange, String text, int end) {
		if (!this.literalMode && (this.pendingName != null) && (this.pendingValue == null)) {

			if (this.rangeMode || (this.refPrefix == null)) {
				CcDocumentRowRange element = null;

				try {
					if (this.rangeMode) {
						DialogHost dialogHost = new DialogHost();

						if (this.hasColon) {
							dialogHost.setSheetRange(this.context.getSheetIndex(this.refPrefix), this.context.getSheetIndex(this.refSuffix));
						} else {
							int sheetIndex = cellRange.getSheetIndex();
							dialogHost.setSheetIndex(sheetIndex);
						}

						element = dialogHost;
					} else {
						element = new CcDocumentRowRange();
					}

					CcDocumentRowRange.parse(element, 0, 0, this.pendingName, false);
					cellRange.addElement(element);
				} catch (Exception exception) {
					// tokens that are no valid reference are skipped
				}
			}

			this.pendingName = null;
			this.refSuffix = null;
			this.refPrefix = null;
			this.rangeMode = false;
		} else if (this.literalMode && (this.pendingName != null) && (this.pendingValue != null)) {
			if (this.rangeMode || (this.refPrefix == null)) {
				try {
					CcDocumentRowRange element = null;

					if (this.rangeMode) {
						DialogHost dialogHost = new DialogHost();

						if (this.hasColon) {
							dialogHost.setSheetRange(this.context.getSheetIndex(this.refPrefix), this.context.getSheetIndex(this.refSuffix));
						} else {
							int sheetIndex = cellRange.getSheetIndex();
							dialogHost.setSheetIndex(sheetIndex);
						}

						element = dialogHost;
					} else {
						element = new CcDocumentRowRange();
					}

					CcDocumentRowRange.parseArea(element, 0, 0, this.pendingName + ":" + this.pendingValue, false);
					cellRange.addElement(element);
				} catch (Exception exception) {
				}
			}

			this.pendingValue = null;
			this.pendingName = null;
			this.refPrefix = null;
			this.refPrefix = null;
			this.literalMode = false;
			this.rangeMode = false;
		}
	}

	/**
	 * Returns null for null input, for text without a leading '=', and for a formula without valid
	 * references; it never returns an empty list. Trace of "=A1+B1": at '+', the token "A1"
	 * becomes pendingName and is emitted. B1 is emitted by the flush after the loop.
	 */
	public final CellRangeList parse(ActiveSheet sheet, String value) {
		if (value != null) {
			if (value.startsWith("=")) {
				// Among the separator cases, only the locale's list separator also closes a
				// pending reference. The other separators just end the token.
				char unionChar = new LocaleSymbols().getListSeparator();

				char charValue[] = value.toCharArray();

				CellRangeList cellRange = new CellRangeList();
				cellRange.setSheetIndex(sheet.getSheetIndex());
				// The book is needed later to resolve sheet names to indexes for first:last
				// prefixes.
				this.context = sheet.getBook();

				int ch = 0;
				int valueSize = value.length();

				this.tokenStart = 1;
				this.pendingValue = null;
				this.pendingName = null;
				this.literalMode = false;
				this.refPrefix = null;
				this.rangeMode = false;
				this.inQuotes = false;

				for (ch = 1; ch < valueSize; ch++) {
					char tokenChar = charValue[ch];

					switch (tokenChar) {
					case '*':
					case '+':
					case '(':
					case ')':
					case '-':
					case '/':
					case ' ':
					case ';':
					case '\n':
					case '=':
					case ',':
						if (this.inQuotes) {
							// ignore special characters in single-quoted names
							continue;
						}

						flushToken(cellRange, value, ch);

						if ((tokenChar == '+') || (tokenChar == '-') || (tokenChar == '*') || (tokenChar == '/')
								|| (tokenChar == '(') || (tokenChar == ')') || (tokenChar == unionChar)) {
							flushOperand(cellRange, value, ch);
						}

						this.tokenStart = (ch + 1);
						break;

					// A '!' always ends a quoted span, because a quoted sheet name closes just
					// before it.
					case '!':
						if (this.inQuotes) {
							this.inQuotes = false;
						}

						handleSheetPrefix(sheet, cellRange, value, ch);
						this.tokenStart = (ch + 1);
						break;

					case '\'':
						this.inQuotes = !this.inQuotes;
						break;

					// tokenStart moves past the ':' only when tryLiteral accepts the first half.
					case ':':
						if (tryLiteral(cellRange, value, ch)) {
							this.tokenStart = (ch + 1);
						}
						break;

					default:
						flushOperand(cellRange, value, ch);
						break;
					}
				}

				// Text after the last separator is still pending, for example B1 in "=A1+B1".
				if (this.tokenStart < charValue.length) {
					flushToken(cellRange, value, ch);
					flushOperand(cellRange, value, ch);
				}

				if (cellRange.size() > 0) {
					return cellRange;
				}
			}
		}

		return null;
	}

	/**
	 * Walks elements 0 to index. Each search starts at the end of the previous element's match,
	 * and the method returns the match for element index. An index past the list is clamped to the
	 * last element, and a missed element ends the walk with null.
	 */
	public final ReferenceRange findRangeAt(CalcBook book, CellRange cellRange, int index) {
	    position = 0;
	    index = Math.min(index, cellRange.size() - 1);
	    ReferenceRange range = null;
	    for (int i = 0; i <= index; i++) {
	      currentElement = cellRange.getElement(i);
	      ReferenceRange r = matchAt(currentElement, position);
	 
	      if (i == index || r == null) {
	        return r;
	      }
	 
	      if (i < index) {
	        position = r.getEnd();
	      }
	 
	      range = r;
	    }
	    return range;
	}
 
	  /**
	   * Starts the search for one element at the beginning of the formula. findNextRange then
	   * continues from the stored position, which collectRanges uses to find every occurrence in
	   * order.
	   */
	  public final ReferenceRange findFirstRange(CalcBook book, CcDocumentRowRange element) {
	    currentElement = element;
	    context = book;
	    this.position = 0;
 
    ReferenceRange range = matchAt(currentElement, position);
    if (range != null) {
      this.position = range.getEnd();
    }
    return range;
  }

  public final ReferenceRange findNextRange() {
    ReferenceRange range = matchAt(currentElement, position);
    if (range != null) {
      // Moving one past the match end keeps the next search from finding the same occurrence
      // again.
      position = range.getEnd() + 1;
    }
    return range;
  }


	/**
	 * Elements equal to one already seen are skipped, so a repeated reference keeps a single
	 * color. Colors follow order of first appearance and wrap around the palette. One element can
	 * yield several ranges, one per occurrence in the text. For example, three distinct elements
	 * and a palette of two get colors 0, 1, 0.
	 */
	public final ColoredRange[] highlightRanges(CalcBook book, CellRange cellRange) {
		int refCount = cellRange.size();
		
		ArrayList list = new ArrayList(refCount);
		ArrayList refElements = new ArrayList(refCount);
		
		int colorIndex = 0;

		for (int i = 0; i < refCount; i++) {
			CcDocumentRowRange currentElement = cellRange.getElement(i);

			if (refElements.contains(currentElement)) {
				continue;
			}

			refElements.add(currentElement);
			Color color = colorAt(colorIndex++);
			collectRanges(list, book, currentElement, color);
		}

		int rangesCount = list.size();

		ColoredRange[] ranges = new ColoredRange[rangesCount];
		for (int i = 0; i < rangesCount; i++) {
			ranges[i] = (ColoredRange) list.get(i);
		}

		return ranges;
	}
	
	/**
	 * The palette comes from ColorPalette. For example, index 5 with a palette of four gives entry
	 * 1.
	 */
	private Color colorAt(int index) {
		index %= palette.length;
		return palette[index];
	}
	
	private void collectRanges(ArrayList list, CalcBook book, CcDocumentRowRange currentElement, Color color) {
		for (ReferenceRange range = findFirstRange(book, currentElement); range != null; range = findNextRange()) {
			list.add(toHighlight(range, color));
		}
	}
	
	private ColoredRange toHighlight(ReferenceRange range, Color color) {
		int start = range.getStart();
		int end = range.getEnd();
		return new ColoredRange(color, start, end);
	}
	
	/**
	 * For a DialogHost, the sheet prefix is cut down to a bare name, so "Sheet2!" gives Sheet2;
	 * this name is checked against the text before '!'. The reference text is split at ':', so
	 * "A1:B2" is searched as A1 followed by B2. A single reference passes a null suffix.
	 */
	private final ReferenceRange matchAt(CcDocumentRowRange element, int position) {

		String sheetName = null;

		if (element instanceof DialogHost) {
			DialogHost dialog = (DialogHost) element;

			int sheetIndex = dialog.getFirstSheet();
			int columnIndex = dialog.getLastSheet();
			// sheet prefix ending with '!'
			String prefix = dialog.getSheetPrefix(this.context, sheetIndex, columnIndex);

			if (prefix.startsWith("'")) {
				sheetName = prefix.substring(1, prefix.length() - 2);
			} else {
				sheetName = prefix.substring(0, prefix.length() - 1);
			}
		}

		String refString = element.toRefString(false, 0, 0);
		String refSuffix = null;

		int colonIndex = refString.indexOf(':');
		String refPrefix = refString;

		if (colonIndex > -1) {
			refPrefix = refString.substring(0, colonIndex);
			refSuffix = refString.substring(colonIndex + 1);
		}

		return findMatch(sheetName, refPrefix, refSuffix, position);
	}
	
	/**
	 * Finds the first half with scanFor. That half must be followed by ':' when a suffix exists,
	 * and must have no ':' beside it when there is none. The suffix is then searched from the end
	 * of the first half. Returns null if either part is missing. The range runs from the match
	 * start, which includes an accepted sheet prefix, to the last character of the final part.
	 */
	private final ReferenceRange findMatch(String sheetName, String prefix, String suffix,
			int searchPosition) {
		// Search for the properly prefixed matching prefix (and suffix)
		int startPos = -1;
		int endPos = -1;

		scanFor(formula, prefix, searchPosition, matchIndices, sheetName, true, suffix == null);

		if (matchIndices[0] == -1) {
			return null;
		}

		startPos = matchIndices[0];
		endPos = matchIndices[1];

		if (suffix != null) {
			scanFor(formula, suffix, endPos, matchIndices, null, false, false);

			if (matchIndices[0] == -1) {
				return null;
			}

			endPos = matchIndices[1];
		}

		// Compute the reference position
		int refStartPos = startPos;

		ReferenceRange ref = new ReferenceRange();

		if (sheetName != null) {
			ref.setStart(refStartPos);
		} else {
			ref.setStart(startPos);
		}

		ref.setEnd(endPos);

		return ref;
	}
	
	/**
	 * Case-insensitive search for ref starting at start. Double-quoted string literals are
	 * skipped, and a doubled quote inside one stays part of the literal. Spaces, newlines and tabs
	 * are ignored when checking neighbors. Example: searching "A1" in "=a1+B1" from 0 matches at 1
	 * and sets positions to 1 and 2. positions[0] becomes -1 when nothing fits.
	 */
	private void scanFor(String text, String ref, int start, int[] positions, String prefixRef, boolean matchAllPrefix, boolean matchOnlyPrefix) {
		int lenText = text.length();
		int lenRef = ref.length();
		int topStart = start;

		for (int i = topStart; i < lenText; i++) {
			char c = text.charAt(i);

			if (c == '"') {	// skip string literal
				for (int j = i + 1; j < lenText; j++) {
					char c2 = text.charAt(j);
					if (c2 == '"') {
						if (j + 1 < lenText && text.charAt(j + 1) == '"') {
							j++;
							continue;
						}
						i = j;
						break;
					}
				}
			} else if ((i + lenRef) <= lenText) {
				boolean matched = true;

				for (int j = 0; j < lenRef; j++) {
					if (matched && (Character.toUpperCase(text.charAt(i + j)) != Character
									.toUpperCase(ref.charAt(j)))) {
						matched = false;
						break;
					}
				}

				if (matched) {
					int end = i + lenRef - 1;
					boolean isValid = true;

					// For a lone reference, a ':' as the nearest non-blank character on either
					// side rejects the match. This skips A1 inside "A1:B2".
					if (matchOnlyPrefix) {
						for (int j = i - 1; j >= start; j--) {
							char c2 = text.charAt(j);
							if ((c2 != ' ') && (c2 != '\n') && (c2 != '\t')) {
								if (c2 == ':') {
									isValid = false;
								}

								break;
							}
						}

						if (isValid) {
							for (int j = end + 1; j < text.length(); j++) {
								char c2 = text.charAt(j);
								if ((c2 != ' ') && (c2 != '\n')
										&& (c2 != '\t')) {
									if (c2 == ':') {
										isValid = false;
									}

									break;
								}
							}
						}
					} else if (matchAllPrefix) {
						char c2;

						for (int j = i - 1; j >= start; j--) { // check left
							c2 = text.charAt(j);

							if ((c2 != ' ') && (c2 != '\n') && (c2 != '\t')) {
								if (c2 == ':') {
									isValid = false;
								}

								break;
							}
						}

						for (int j = end + 1; j < lenText; j++) { // check right: must be followed by ':'
							c2 = text.charAt(j);

							if ((c2 != ' ') && (c2 != '\n') && (c2 != '\t')) {
								if (c2 != ':') {
									isValid = false;
								}

								break;
							}
						}
					} else {
						for (int j = end + 1; j < text.length(); j++) {
							char c2 = text.charAt(j);
							if ((c2 != ' ') && (c2 != '\n')
									&& (c2 != '\t')) {
								if (c2 == ':') {
									isValid = false;
								}

								break;
							}
						}
					}
					
					int extraStart = i;

					if (isValid) {
						if (prefixRef != null) {
							for (int n = i - 1; n >= start; n--) {
								char c2 = text.charAt(n);

								if ((c2 != ' ') && (c2 != '\n')
										&& (c2 != '\t')) {
									// A '!' just left of the match is followed back to its name.
									// If the nearest non-blank character is not '!', the match is
									// kept without a prefix check. A ':' inside the name marks a
									// first:last prefix, which only has to contain prefixRef;
									// otherwise the name must equal prefixRef.
									if (c2 == '!') {
										int endName = n - 1;
										boolean isQuoted = false;

										if (text.charAt(endName) == '\'') {
											isQuoted = true;
											endName--; // skip quote
										}

										boolean isAllPrefixed = false;

										for (int q = endName; q >= start; q--) {
											char c3 = text.charAt(q);

											if (((isQuoted) && ((c3 == '\'') || (c3 == ':')))
													|| ((!isQuoted) && ((c3 == ' ') || (c3 == '+')
															|| (c3 == '-')
															|| (c3 == '*') || (c3 == '/') || (c3 == '=') || (c3 == '!')
															|| (c3 == ':') || (c3 == ',')))) {
												if (c3 == ':') {
													isAllPrefixed = true;
												} else {
													String prefix = text.substring(q + 1, endName + 1).trim();

													if (isAllPrefixed) {
														if (prefix.indexOf(prefixRef) > -1) {
															if (isQuoted) {
																// For a quoted name, q points at the opening quote,
																// so the range starts at it. For an unquoted name,
																// the range starts just after the delimiter.
																extraStart = q;
															} else {
																extraStart = q + 1;
															}
															break;
														} else {
															isValid = false;
															break;
														}
													} else {
														if (prefix.equals(prefixRef)) {
															if (isQuoted) {
																extraStart = q;
															} else {
																extraStart = q + 1;
															}
															break;
														} else {
															isValid = false;
															break;
														}
													}
												}
											}
										}
									}

									break;
								}
							}
						}

						if (isValid) {
							start = extraStart;
							positions[0] = start;
							positions[1] = end;
							return;
						}
					}
				}
			} else {
				// Fewer characters remain than ref needs, so no later match is possible.
				break;
			}
		}

		positions[0] = -1;
	}
}
