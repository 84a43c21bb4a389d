package com.tf.calc.io.html;

/**
 * MS PRODUCT 들만 적용되는 스타일 정의 목록들
 */
public interface HtmlStyleConstants {
    
    /** mso-displayed-decimal-separator */
    public static final String DISPLAYED_DECIMAL_SEPARATOR = "mso-displayed-decimal-separator:";
    
    /** mso-displayed-thousand-separator */
    public static final String DISPLAYED_THOUSAND_SEPARATOR = "mso-displayed-thousand-separator:";
            
    /** mso-diagonal-down */
    public static final String DIAGONAL_DOWN = "mso-diagonal-down:";
    
    /** mso-diagonal-up */
    public static final String DIAGONAL_UP = "mso-diagonal-up:";
    
    /** mso-header-data */
    public static final String HEADER_DATA = "mso-header-data:";
    
    /** mso-footer-data */
    public static final String FOOTER_DATA = "mso-footer-data:";
    
    /** mso-header-margin */
    public static final String HEADER_MARGIN = "mso-header-margin:";
    
    /** mso-footer-margin */
    public static final String FOOTER_MARGIN = "mso-footer-margin:";
    
    /** mso-page-orientation */
    public static final String PAGE_ORIENTATION = "mso-page-orientation:";
    
    /** mso-vertical-page-align */
    public static final String VERTICAL_PAGE_ALIGN = "mso-vertical-page-align:";
    /**
     * Holds the same string as VERTICAL_PAGE_ALIGN, so code comparing against either constant
     * matches the same property name.
     */
    public static final String VERTICAL_PAGE_ALIGN_ALT = "mso-vertical-page-align:";
    
    /** mso-height-source */
    public static final String HEIGHT_SOURCE = "mso-height-source:";
        
    /** mso-width-source */
    public static final String WIDTH_SOURCE = "mso-width-source:";
    
    /** mso-width-alt */
    public static final String WIDTH_ALT = "mso-width-alt:";
    
    /** mso-ruby-visibility */
    public static final String RUBY_VISIBILITY = "mso-ruby-visibility:";
            
    /** ruby-align */
    public static final String RUBY_ALIGN = "ruby-align:";
            
    /** mso-data-placement */
    public static final String DATA_PLACEMENT = "mso-data-placement:";
                
    /** mso-number-format */
    public static final String NUMBER_FORMAT = "mso-number-format:";
    
    /** mso-rotate */
    public static final String ROTATE = "mso-rotate:";
    
    /** mso-background-source */
    public static final String BACKGROUND_SOURCE = "mso-background-source:";
    
    /** mso-pattern */
    public static final String PATTERN = "mso-pattern:";
            
    /** mso-font-charset */
    public static final String FONT_CHARSET = "mso-font-charset:";
    
    /** mso-protection */
    public static final String PROTECTION = "mso-protection:";
    
    /** mso-spacerun */
    public static final String SPACERUN = "mso-spacerun:";
                
    /** mso-style-name */
    public static final String STYLE_NAME = "mso-style-name:";
    
    /** mso-style-id */
    public static final String STYLE_ID = "mso-style-id:";
    
    /** mso-style-parent */
    public static final String STYLE_PARENT = "mso-style-parent:";
    
    /** mso-ignore */
    public static final String IGNORE = "mso-ignore:";
    
    /** mso-char-type */
    public static final String CHAR_TYPE = "mso-char-type:";
    
    /** mso-char-indent-count */
    public static final String CHAR_INDENT_COUNT = "mso-char-indent-count:";
    
    /** text-text-control */
    public static final String TEXT_CONTROL = "text-text-control:";
    
    /** mso-xlrowspan */
    public static final String XLROWSPAN = "mso-xlrowspan:";
    
    ///////////////////////////
    // margin and padding
    
    /**
     * margin</br>
     * margin property can have between 1 and 4 values. If only 1 value is used, it applies to all 4 sides.<br>
     * If 2 values are used, they apply to Top + Bottom and Right + Left respectively.<br>
     * If 3 are used, they apply to Top, Right + Left and Bottom respectively.<br>
     * If 4 are used, they apply to Top, Right, Bottom, Left respectively in that order.<br>
     * The usual style:unit:<br>
     */
    public static final String MARGIN = "margin:";
    /**
     * Each name keeps its trailing colon, so a value is appended directly, as in MARGIN_TOP +
     * "0in". Under CSS a side-specific margin given after MARGIN overrides only that side. These
     * compile-time constants are copied into the classes that use them, which must be recompiled
     * after a change.
     */
    public static final String MARGIN_TOP = "margin-top:";
    public static final String MARGIN_RIGHT = "margin-right:";
    public static final String MARGIN_BOTTOM = "margin-bottom:";
    public static final String MARGIN_LEFT = "margin-left:";
        
    ///////////////////////////
    // various text specifics
    
    /**
     * ex) text-align: left;
     * possible values : left, right, center. justify, MS : general
     */
    public static final String TEXT_ALIGN = "text-align:";
    
    /**
     * vertical-align. 주의. style tag attribute 도 같은 이름이 있다.
     */
    public static final String VERTICAL_ALIGN = "vertical-align:";
    
    /**
     * white-space. 공백문자 처리.
     * possible values : normal, pre, nowrap, MS : pre-wrap, pre-line, nowrap
     */
    public static final String WHITE_SPACE = "white-space:";
    
    ///////////////////////////
    // various font specifics
    
    /**
     * ex) color: black
     */
    public static final String COLOR = "color:";
    
    /**
     * ex) font-size : 10pt;
     */
    public static final String FONT_SIZE = "font-size:";
    
    /**
     * ex) font-weight: normal</br>
     * possible values :  Normal(400), bold(700), bolder, lighter, MS : 100, 2xx - 9xx
     */
    public static final String FONT_WEIGHT = "font-weight:";
    
    /**
     * ex) font-style : normal</br>
     * possible values : normal, italic, [oblique]
     */
    public static final String FONT_STYLE = "font-style:";
    
    /**
     * ex) text-decoration: none</br>
     * possible values :  none, underline, line-through
     * MS : none, overline, underline, line-through, blink
     */
    public static final String TEXT_DECORATION = "text-decoration:";
    
    /**
     * ex) text-underline-style: single</br>
     *  (발견 자료 없음)
     */
    public static final String TEXT_UNDERLINE_STYLE = "text-underline-style:";
    
    /**
     * ex) font-family : 굴림;
     */
    public static final String FONT_FAMILY = "font-family:";
    
    
    ///////////////////////////
    // table, cell 등에 관련해서 ...
    
    /**
     * TD 스타일의 배경값 정의시 쓰임.
     * style="background: gray" 와 같이 쓰이곤 함.
     * #NNNNNN 형태의 RGB 값이 쓰임.
     */
    public static final String BACKGROUND = "background:";
    /**
     * The border shorthand takes width, style and color together; under CSS a side-specific border
     * given after it overrides that side.
     */
    public static final String BORDER = "border:";
    public static final String BORDER_TOP = "border-top:";
    public static final String BORDER_RIGHT = "border-right:";
    public static final String BORDER_BOTTOM = "border-bottom:";
    public static final String BORDER_LEFT = "border-left:";
    
    /**
     * div 등에서 display property 사용
     * (ex) display: none; <-- null 처리 하면 됨. null 처리 기능은 ?
     */
    public static final String DISPLAY = "display:";
    
    /**
     * margin 값으로 4 side 를 동시에 정의할 경우가 있지만
     * 각각의 side 를 따로 정의하는 경우도 있따.
     */
    public static final String PADDING_TOP = "padding-top:";
    /**
     * Per-side padding follows the same colon convention as the margin names; a value is a length
     * such as "2pt".
     */
    public static final String PADDING_RIGHT = "padding-right:";
    public static final String PADDING_BOTTOM = "padding-bottom:";
    public static final String PADDING_LEFT = "padding-left:";
    
    /** position. possible values : absolute, relative, fixed, static */
    public static final String POSITION = "position:";
    /**
     * Like every constant here, these hold property names only; "height:" plus "15.0pt" makes a
     * full declaration.
     */
    public static final String HEIGHT = "height:";
    public static final String WIDTH = "width:";
    /**
     * Under CSS, z-index only takes effect on elements whose position is not static.
     */
    public static final String Z_INDEX = "z-index:";
}
