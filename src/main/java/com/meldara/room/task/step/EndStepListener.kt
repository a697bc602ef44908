package com.meldara.room.task.step

/**
 * end步骤的监听器
 */
interface EndStepListener : StepListener
