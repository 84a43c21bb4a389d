package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.AutoCorrectInitializer;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;

import java.awt.event.ActionEvent;

/**
 * This action shows the auto-correct options.
 */

   public class AutoCorrectAction extends AbstractCalcAction {
   /**
    * This action's action-command.
    */
   public static final String NAME = "AutoCorrectAction";
   /**
    * Shared instance whose enable state follows the copy, paste and select-all binding groups.
    */
   public static final AutoCorrectAction instance = new AutoCorrectAction(new ActionBinding[] {
   	CalcViewCopyAction.BINDING,
	CalcViewPasteAction.BINDING,
	CalcViewSelectAllAction.BINDING
   });

   /**
	* Constructs an action.
	* 
	* @param abs The groups of this action's enable state bindings.
	*/
   public AutoCorrectAction(ActionBinding[] abs) {
	   super(NAME, abs);
   }

   // ///////////////////////////////////////////////////////////////////////////
   // java.awt.event.ActionListener Methods
   // ///////////////////////////////////////////////////////////////////////////

   /**
	* Called when this action is performed.
	* 
	* @param e The occurred action events.
	*/
   public void actionPerformed(ActionEvent e) {
	   CalcWindow window;

	   // The cast requires the active frame to be a CalcWindow.
	   window = (CalcWindow) CalcViewRegistry.getActiveFrame();
	   // With no active frame nothing happens.
	   if (window != null) {
		   // Show the autocorrect options.
		   AutoCorrectInitializer autoTextInitializer = new AutoCorrectInitializer(window);
		   // A new initializer is built on every invocation for the current window; this action
		   // keeps no reference to it.
		   autoTextInitializer.installProduct();
	   }
   }

   // ///////////////////////////////////////////////////////////////////////////
   // AbstractCalcAction Methods
   // ///////////////////////////////////////////////////////////////////////////

   /**
	* Gets this action's icon image file name. See the <code>getImageName</code> method of the super class.
	* 
	* @return Returns null always.
	*/
   protected String getImageName() {
	   return null;
   }

   /**
	* Gets this action's verbose long description. See the <code>getLongDescription</code> method of the super class.
	* 
	* @return Returns an internationalized string.
	*/
   protected String getLongDescription() {
	   return UiResources.getLongDescription(78);
   }

   /**
	* Gets this action's verbose tool tip description. See the <code>getToolTipText</code> method of the super
	* class.
	* 
	* @return Returns null always.
	*/
   protected String getToolTipText() {
	   return null;
   }

   /**
	* Gets this action's i18n'able menu-text, or <code>null</code>. See the <code>getMenuText</code> method of the
	* super class.
	* 
	* @return Returns an internationalized string.
	*/
   protected String getMenuText() {
	   return UiResources.getMenuItem(77);
   }

   /**
	* Gets this action's current, internationalized mnemonic. See the <code>getMnemonic</code> method of the super class.
	* 
	* @return Returns an internationalized character.
	*/
   protected int getMnemonic() {
	   // Only the first character is used as the mnemonic. An empty resource string would throw
	   // StringIndexOutOfBoundsException.
	   return UiResources.getResourceString("ID_MNEMONIC_MENU_TOOL_AUTOCORRECT").charAt(0);
   }

	/**
	* Gets whether this action should be included in a menu or not.
	* 
	* @return Returns always <code>true</code>.
	*/
   public boolean isMenuItem() {
	   // Always listed in menus, using the menu text and mnemonic above.
	   return true;
   }
}
