package com.tf.calc.dlgs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * The pattern panel contains swatch-buttons.
 * All swatch buttons belongs to button group.
 * The index of selected swatch button is remembered in this panel.
 */
class PatternButtonPanel extends JPanel
implements ActionListener {
	
    private int selectedIndex;
    private PatternSwatch[] buttons;
    private final TabPageFormatCellsPattern owner;

    
    /**
     * Constructs a new instance.
     */
    public PatternButtonPanel(TabPageFormatCellsPattern owner) {
        this.owner = owner;
        // 19 buttons: the 'none' swatch at index 0 plus 3 rows of 6.
        this.buttons = new PatternSwatch[19];
        buildButtons();
    }

    
    /**
     * Returns the swatch button at the given index.
     * @return
     */
    public final PatternSwatch getButton(int index) {
        return this.buttons[index];
    }

    
    /**
     * Returns the index of the selected swatch button.
     * @return
     */
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    
    /**
     * Selects the swatch button at the given index and remembers it.
     * @param index
     */
    public final void setSelectedIndex(int index) {
        // index must be 0 to 18. setSelected fires no action event, so the sample is not repainted
        // from here.
        this.buttons[index].setSelected(true);
        this.selectedIndex = index;
    }

    
    /* setup */
    
    /**
     * Build various of swatch buttons.
     */
    private void buildButtons() {
        
        ButtonGroup group = new ButtonGroup();
        
        // 'none' button
        this.buttons[0] = new PatternSwatch(this.owner, 0);
        // The 'none' swatch is only added to the group. It is never laid out and has no listener,
        // so it is selected only through setSelectedIndex(0).
        group.add(this.buttons[0]);
        
        //!-- 패턴 패널 그리기
        // layout이  vertical이 된다. 
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        for (int j = 0; j < 3; j++) {
            
            //!-- 패턴 스와치를 배치시키기 위해 만드는 좌우 패널
            JPanel panel = new JPanel();
            // layout이  horizontal이 된다. 
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            
            this.add(panel);
            for (int i = 0; i < 6; i++) {
                // Indices start at 1 because 0 is 'none'; for example j = 1, i = 2 gives 9.
                int n = j * 6 + i + 1;
                PatternSwatch patternButton = new PatternSwatch(this.owner, n);
                this.buttons[n] = patternButton;
                
                panel.add(patternButton);
                group.add(patternButton);
                patternButton.addActionListener(this);
            }
        }
    }

    
    /* ActionListener */
    
    public void actionPerformed(ActionEvent e) {
        
        final Object source = e.getSource();
        if (source instanceof PatternSwatch) {
            
            // remember selection
            this.selectedIndex = ((PatternSwatch)source).getIndex();

            // repaint a sample
            TabPageFormatCellsPattern.getSamplePanel(this.owner).repaint();
        }
    }
    
    
    /* get/set */

    static int selectedIndexOf(PatternButtonPanel panel) {
        // Static accessor giving other classes the remembered index.
        return panel.selectedIndex;
    }
}
