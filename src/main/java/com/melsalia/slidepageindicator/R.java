package com.melsalia.slidepageindicator;

public final class R {
    public static final class attr {
        /**  Padding between indicator elements. 
         <p>This may be a dimension value.
          
*/
        public static final int indicator_spacing=0x7f010022;
        /**  A different indicator based on the type: circle - for a circle indicator fraction - for a fraction indicator. 
 
<p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>circle</code></td><td>0</td><td></td></tr>
<tr><td><code>fraction</code></td><td>1</td><td></td></tr>
</table>
*/
        public static final int indicator_type=0x7f010023;
    }
    public static final class drawable {
        public static final int circle_indicator_solid=0x7f02003e;
        public static final int circle_indicator_stroke=0x7f02003f;
    }
    public static final class id {
        public static final int circle=0x7f0b0013;
        public static final int fraction=0x7f0b0014;
    }
    public static final class string {
        public static final int app_name=0x7f070012;
    }
    public static final class styleable {
        /** Attributes that can be used with a CirclePageIndicator.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CirclePageIndicator_indicator_spacing com.melsalia.slidepageindicator:indicator_spacing}</code></td><td> Padding between indicator elements.</td></tr>
           <tr><td><code>{@link #CirclePageIndicator_indicator_type com.melsalia.slidepageindicator:indicator_type}</code></td><td> A different indicator based on the type: circle - for a circle indicator fraction - for a fraction indicator.</td></tr>
           </table>
           @see #CirclePageIndicator_indicator_spacing
           @see #CirclePageIndicator_indicator_type
         */
        public static final int[] CirclePageIndicator = {
            0x7f010022, 0x7f010023
        };
        /**
          <p>This symbol is the offset where the {@link com.solrevo.babyhero.R.attr#indicator_spacing}
          attribute's value can be found in the {@link #CirclePageIndicator} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are:  px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

          <p>This may also reference a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr description

          @attr name com.melsalia.slidepageindicator:indicator_spacing

          @see #CirclePageIndicator
         */
        public static final int CirclePageIndicator_indicator_spacing = 0;
        /**
          <p>This symbol is the offset where the {@link com.solrevo.babyhero.R.attr#indicator_type}
          attribute's value can be found in the {@link #CirclePageIndicator} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>circle</code></td><td>0</td><td></td></tr>
<tr><td><code>fraction</code></td><td>1</td><td></td></tr>
</table>

          <p>This may also reference a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
          @attr description

          @attr name com.melsalia.slidepageindicator:indicator_type

          @see #CirclePageIndicator
         */
        public static final int CirclePageIndicator_indicator_type = 1;
    };
}
