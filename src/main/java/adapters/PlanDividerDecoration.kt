package adapters

import android.content.Context
import app.adapters2.DividerItemDecoration

/** The plan lists' divider: the same line under each row as app.adapters2.DividerItemDecoration. */
class PlanDividerDecoration(context: Context) : DividerItemDecoration(context)
