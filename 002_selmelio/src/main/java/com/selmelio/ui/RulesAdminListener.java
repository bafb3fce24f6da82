/*
 * Phase listener that runs before every JSF phase and makes sure the "rulesAdmin" bean has a rule
 * base, building one from the rules properties when it is missing.
 */
package com.selmelio.ui;

import com.selmelio.util.RulesAdminContext;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

public class RulesAdminListener implements PhaseListener {
	public void beforePhase(PhaseEvent event) throws RuntimeException {
		try {
			RulesAdminContext rulesCtx = new RulesAdminContext();
			rulesCtx.createRuleBaseIfNull();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void afterPhase(PhaseEvent event) {
	}

	public PhaseId getPhaseId() {
		return PhaseId.ANY_PHASE;
	}
}
